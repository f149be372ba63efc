package com.miviza.wounddesk.android.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.miviza.wounddesk.android.utils.LogUtils;

/**
 * Detects phone shaking.
 */
public class ShakeDetector implements SensorEventListener {
    private static final String logTag = LogUtils.makeLogTag(ShakeDetector.class);

    private final Listener listener;
    private SensorManager sensorManager;
    private Sensor sensor;
    private final ShakeWindow window = new ShakeWindow();

    /**
     * Interface to be implemented by classes that want to be notified of shaking events.
     */
    public interface Listener {
        void hearShake();
    }

    /**
     * Creates a detector that notifies the given listener on shake events.
     */
    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening to shake events. Note that this will
     * do nothing if there are no accelerometers on the device.
     */
    public boolean start(SensorManager sensorManager) {
        // Calling start twice keeps the first registration instead of adding a second listener.
        if (sensor != null) {
            return true;
        }
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return (sensor != null);
    }

    /**
     * Stops listening to shake events.
     */
    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    // SensorEventListener methods.

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each reading is only marked above or below the threshold; the window decides whether
        // enough of them form a shake.
        boolean accelValid = isShaking(event);
        long timestamp = event.timestamp;
        window.add(timestamp, accelValid);
        if (window.isShake()) {
            // Start fresh after each detected shake.
            window.clear();
            listener.hearShake();
        }
    }

    private boolean isShaking(SensorEvent event) {
        // Calculate the acceleration:
        float ax = event.values[SensorManager.DATA_X];
        float ay = event.values[SensorManager.DATA_Y];
        float az = event.values[SensorManager.DATA_Z];
        // At rest the magnitude is close to gravity, about 9.8, so the 13.0 threshold needs
        // roughly 3 m/s² of extra movement.
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);

        // Do we have high acceleration?
        return (magnitude > 13.0f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Do nothing.
    }

    /**
     * Linked list of recent readings, oldest at head, keeping a running count of readings above
     * the threshold.
     */
    static class ShakeWindow {
        // Minimum time difference between extremes to be considered part of the same shake.
        private static final long MIN_WINDOW_DURATION_NS = 250000000; // 250 ms
        // Maximum time difference between extremes to be considered part of the same shake.
        // Older entries are trimmed from the window.
        private static final long MAX_WINDOW_DURATION_NS = 500000000; // 500 ms
        /**
         * At least this many entries are kept even when they are older than
         * MAX_WINDOW_DURATION_NS, so a slow sensor still has samples to judge.
         */
        private static final int MIN_WINDOW_SIZE = 4;
        private final EntryPool pool = new EntryPool();
        private Entry head;
        private Entry tail;
        private int size;
        private int shakeCount;

        // Adds an accelerometer data point to the window.
        void add(long timestampNs, boolean above) {
            // Cut old values out of the window.
            trimBefore(timestampNs - MAX_WINDOW_DURATION_NS);
            Entry e = pool.obtain();
            e.timestamp = timestampNs;
            e.above = above;
            e.next = null;
            if (tail != null) {
                tail.next = e;
            }
            tail = e;
            // Only set the head on the first entry.
            if (head == null) {
                head = e;
            }
            size++;
            if (above) {
                shakeCount++;
            }
        }

        // Removes all entries from the window, e.g. so we start fresh once we detect a shake.
        void clear() {
            while (head != null) {
                Entry e = head;
                head = e.next;
                pool.recycle(e);
            }
            tail = null;
            size = 0;
            shakeCount = 0;
        }

        // Trims out entries older than cutoffTimestampNs unless trimming them would make the size of
        // the window smaller than MIN_WINDOW_SIZE.
        void trimBefore(long cutoffTimestampNs) {
            while ((size >= MIN_WINDOW_SIZE) && (head != null)) {
                // The subtraction compares nanosecond timestamps without risk from overflow of the
                // absolute values.
                if (cutoffTimestampNs - head.timestamp <= 0) {
                    break;
                } else {
                    Entry e = head;
                    if (e.above) {
                        shakeCount--;
                    }
                    size--;
                    head = e.next;
                    if (head == null) {
                        tail = null;
                    }
                    pool.recycle(e);
                }
            }
        }

        /**
         * Returns true if the events in the window look like a shake. It has to be a minimum time
         * width, and the total number of extremes needs to be >= 3/4 of the number of samples.
         */
        boolean isShake() {
            // The required count is size/2 + size/4 with integer shifts, for example size 10 needs
            // 5 + 2 = 7 readings above the threshold.
            return tail != null
                    && head != null
                    && (tail.timestamp - head.timestamp) >= MIN_WINDOW_DURATION_NS
                    && (shakeCount >= (size >> 1) + (size >> 2));
        }
    }

    /**
     * Manages a pool of reusable entries.
     */
    static class EntryPool {
        /**
         * Singly linked stack of recycled entries, so readings at the fastest sensor rate do not
         * allocate new objects.
         */
        private Entry freeList;

        // Returns an entry from the pool, creating a new one if necessary.
        Entry obtain() {
            Entry entry;
            if (freeList == null) {
                // The pool is empty, create a new entry.
                entry = new Entry();
            } else {
                // Remove the entry from the front of the free list and return it;
                entry = freeList;
                freeList = freeList.next;
            }
            return entry;
        }

        void recycle(Entry entry) {
            entry.next = freeList;
            freeList = entry;
        }
    }

    /**
     * A time-stamped accelerometer reading.
     */
    static class Entry {
        // True if the acceleration magnitude was above the threshold.
        boolean above;
        // Timestamp of the reading in nanos.
        long timestamp;
        // Pointer to the next newer  entry.
        Entry next;
    }
}
