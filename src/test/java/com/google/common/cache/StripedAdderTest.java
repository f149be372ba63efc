/*
 * Checks that a StripedAdder loses no additions when eight threads add at once, and that Java
 * serialization carries its sum into a copy that keeps counting on its own.
 */
package com.google.common.cache;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class StripedAdderTest {

    @Test
    public void contendedAddsAreAllCountedAndSurviveSerialization() throws Exception {
        final StripedAdder adder = new StripedAdder();
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass adds 1 and then 2, so each thread adds 300000 and the eight
                    // threads together add 2400000, the value checked below.
                    for (int i = 0; i < 100000; i++) {
                        adder.increment();
                        adder.add(2L);
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // Joining every thread before reading sum ensures that all their additions have
            // finished and are visible.
            thread.join();
        }
        assertEquals(8 * 100000 * 3L, adder.sum());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(adder);
        out.close();
        StripedAdder copy = (StripedAdder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(adder.sum(), copy.sum());
        copy.add(5L);
        // The copy equals the original's sum plus 5 only if adding to the copy left the original
        // unchanged.
        assertEquals(adder.sum() + 5, copy.longValue());
    }
}
