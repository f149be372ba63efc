package com.google.common.cache;

import com.google.common.annotations.GwtCompatible;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@GwtCompatible(emulated = true)
final class StripedAdder extends Striped64 implements LongAddable, Serializable {

    /**
     * Kept fixed so streams written earlier stay readable; writeObject and readObject must keep
     * the same layout.
     */
    private static final long serialVersionUID = 7249069246863182397L;

    public StripedAdder() {}

    /**
     * While cells is null, first tries casBase(base, base + x) and returns if that call succeeds.
     * Otherwise it falls back to the slot chosen by hc[0] masked with the array length.
     */
    @Override
    public void add(long x) {
        Cell[] cs; Cell c; long b; int[] hc;

        // cells is read once into cs, so every check below sees the same array even if another
        // thread replaces it.
        if ((cs = this.cells) == null) {
            long b2 = this.base;
            if (casBase(b2, b2 + x))
                return;
        }

        // Stays true unless the CAS on the chosen cell fails, which is how retryUpdate learns the
        // slot was contended.
        boolean uncontended = true;

        // Any missing piece (hc, cells, an empty cells, or an empty slot), or a failed c.cas
        // update, hands the work to retryUpdate.
        if ((hc = threadHashCode.get()) == null || cs == null || cs.length < 1 || (c = cs[(cs.length - 1) & hc[0]]) == null ||
                !(uncontended = c.cas(b = c.value, b + x))) {
            retryUpdate(x, hc, uncontended);
        }
    }

    @Override
    public void increment() {
        add(1L);
    }

    /**
     * Total is base plus c.value of every non-null entry in cells.
     */
    @Override
    public long sum() {
        // Not an atomic snapshot: adds that run during the loop may or may not be counted.
        long sum = this.base;
        Cell[] cs = this.cells;
        if (cs != null)
            for (Cell c : cs) {
                if (c != null) {
                    sum += c.value;
                }
            }
        return sum;
    }

    @Override
    public String toString() {
        return Long.toString(sum());
    }

    @Override
    public long longValue() {
        return sum();
    }

    /**
     * Narrows by plain cast, so totals beyond the int range wrap.
     */
    @Override
    public int intValue() {
        return (int)sum();
    }

    @Override
    public float floatValue() {
        return (float)sum();
    }

    @Override
    public double doubleValue() {
        return (double)sum();
    }

    /**
     * Only the current total is written, not the array cells.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeLong(sum());
    }

    /**
     * Clears busy and cells, then puts the whole saved total into base, so sum() returns the same
     * sum after reading.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        this.busy = 0;
        this.cells = null;
        this.base = s.readLong();
    }

    /**
     * Adds the two values; like add, it wraps silently on long overflow.
     */
    @Override
    final long fn(long x, long y) {
        return x + y;
    }
}
