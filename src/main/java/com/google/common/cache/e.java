package com.google.common.cache;

import com.google.common.annotations.GwtCompatible;

import java.util.Random;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

/**
 * Striped base of a long adder: updates go to the base e_2 while it is uncontended, and spread
 * over the cells of table d (grown up to the number of CPUs) once threads collide.
 */
@GwtCompatible(emulated = true)
abstract class e extends Number {

    /** One cell of the table: a padded-free long with compare-and-set. */
    static final class a {
        private static final AtomicLongFieldUpdater<a> VALUE =
                AtomicLongFieldUpdater.newUpdater(a.class, "a");

        volatile long a;

        a(long x) {
            a = x;
        }

        final boolean a(long cmp, long val) {
            return VALUE.compareAndSet(this, cmp, val);
        }
    }

    private static final AtomicLongFieldUpdater<e> BASE = AtomicLongFieldUpdater.newUpdater(e.class, "e_2");
    private static final AtomicIntegerFieldUpdater<e> BUSY = AtomicIntegerFieldUpdater.newUpdater(e.class, "f");
    private static final Random SEEDS = new Random();
    private static final int CPUS = Runtime.getRuntime().availableProcessors();

    /** Per-thread probe: hc[0] picks the thread's cell. */
    static final ThreadLocal<int[]> a = new ThreadLocal<int[]>();

    /** The cell table, null until the first contention; its length is a power of two. */
    transient volatile a[] d;

    /** Base value, used while there is no contention. */
    transient volatile long e_2;

    /** Spin lock (0 or 1) held while d is created, grown or given a cell. */
    transient volatile int f;

    /** Compare-and-set of the base. */
    final boolean b(long cmp, long val) {
        return BASE.compareAndSet(this, cmp, val);
    }

    /** The update function: the new value of a cell or base holding v when x is added. */
    abstract long a(long v, long x);

    private boolean lock() {
        return BUSY.compareAndSet(this, 0, 1);
    }

    /**
     * Slow path of an add: creates the probe, the table or a cell as needed, grows the table on
     * repeated collisions and moves the probe to another cell, falling back to the base.
     */
    final void a(long x, int[] hc, boolean wasUncontended) {
        int h;
        if (hc == null) {
            a.set(hc = new int[1]);
            int r = SEEDS.nextInt();
            h = hc[0] = (r == 0) ? 1 : r;
        } else {
            h = hc[0];
        }
        boolean collide = false;
        for (;;) {
            a[] as; a c; int n; long v;
            if ((as = d) != null && (n = as.length) > 0) {
                if ((c = as[(n - 1) & h]) == null) {
                    if (f == 0) {
                        a r = new a(x);
                        if (f == 0 && lock()) {
                            boolean created = false;
                            try {
                                a[] rs; int m, j;
                                if ((rs = d) != null && (m = rs.length) > 0 && rs[j = (m - 1) & h] == null) {
                                    rs[j] = r;
                                    created = true;
                                }
                            } finally {
                                f = 0;
                            }
                            if (created) {
                                break;
                            }
                            continue;
                        }
                    }
                    collide = false;
                } else if (!wasUncontended) {
                    wasUncontended = true;
                } else if (c.a(v = c.a, a(v, x))) {
                    break;
                } else if (n >= CPUS || d != as) {
                    collide = false;
                } else if (!collide) {
                    collide = true;
                } else if (f == 0 && lock()) {
                    try {
                        if (d == as) {
                            a[] rs = new a[n << 1];
                            System.arraycopy(as, 0, rs, 0, n);
                            d = rs;
                        }
                    } finally {
                        f = 0;
                    }
                    collide = false;
                    continue;
                }
                h ^= h << 13;
                h ^= h >>> 17;
                h ^= h << 5;
                hc[0] = h;
            } else if (f == 0 && d == as && lock()) {
                boolean init = false;
                try {
                    if (d == as) {
                        a[] rs = new a[2];
                        rs[h & 1] = new a(x);
                        d = rs;
                        init = true;
                    }
                } finally {
                    f = 0;
                }
                if (init) {
                    break;
                }
            } else if (b(v = e_2, a(v, x))) {
                break;
            }
        }
    }
}
