package com.google.common.cache;

import com.google.common.annotations.GwtCompatible;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@GwtCompatible(emulated = true)
final class d extends e implements b, Serializable {

    private static final long serialVersionUID = 7249069246863182397L;

    public d() {}

    /**
     * While d is null, first tries b(e_2, e_2 + x) and returns if that call reports success.
     * Otherwise it falls back to the slot chosen by hc[0] masked with the array length.
     */
    @Override
    public void a(long x) {
        e.a[] cs; e.a c; long b; int[] hc;

        if ((cs = this.d) == null) {
            long b2 = this.e_2;
            if (b(b2, b2 + x))
                return;
        }

        boolean uncontended = true;

        // Any missing piece (hc, d, an empty d, or an empty slot), or a failed c.a update, hands
        // the work to the three-argument a.
        if ((hc = this.a.get()) == null || cs == null || cs.length < 1 || (c = cs[(cs.length - 1) & hc[0]]) == null ||
                !(uncontended = c.a(b = c.a, b + x))) {
            a(x, hc, uncontended);
        }
    }

    @Override
    public void a() {
        a(1L);
    }

    /**
     * Total is e_2 plus c.a of every non-null entry in d.
     */
    @Override
    public long b() {
        long sum = this.e_2;
        e.a[] cs = this.d;
        if (cs != null)
            for (e.a c : cs) {
                if (c != null) {
                    sum += c.a;
                }
            }
        return sum;
    }

    @Override
    public String toString() {
        return Long.toString(b());
    }

    @Override
    public long longValue() {
        return b();
    }

    /**
     * Narrows by plain cast, so totals beyond the int range wrap.
     */
    @Override
    public int intValue() {
        return (int)b();
    }

    @Override
    public float floatValue() {
        return (float)b();
    }

    @Override
    public double doubleValue() {
        return (double)b();
    }

    /**
     * Only the current total is written, not the array d.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeLong(b());
    }

    /**
     * Clears f and d, then puts the whole saved total into e_2, so b() returns the same sum after
     * reading.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        this.f = 0;
        this.d = null;
        this.e_2 = s.readLong();
    }

    @Override
    final long a(long x, long y) {
        return x + y;
    }
}
