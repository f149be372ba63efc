package com.google.common.cache;

import com.google.common.annotations.GwtCompatible;

/**
 * A long counter that many threads add to: a() adds one, a(x) adds x, b() gives the total.
 */
@GwtCompatible
interface b {

    void a();

    void a(long x);

    long b();
}
