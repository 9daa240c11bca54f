/*
 * Plain JUnit checks of RecentNameQueue's order and bound.
 */
package com.renvozo.facemytest1.utils.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecentNameQueueTest {
    @Test
    public void listsNewestFirstAndMovesARepeatedNameToTheFront() {
        RecentNameQueue queue = new RecentNameQueue();
        queue.add("a");
        queue.add("b");
        queue.add("c");
        queue.add("a");

        // Adding a, b, c gives c, b, a; adding a again moves it to the front without a second
        // copy.
        assertArrayEquals(new String[] {"a", "c", "b"}, queue.toArray());
    }

    @Test
    public void dropsTheOldestNameWhenFull() {
        RecentNameQueue queue = new RecentNameQueue();
        // CAPACITY plus one names, n0 to nCAPACITY, are added; n0, the oldest, is dropped, leaving
        // nCAPACITY first and n1 last.
        for (int i = 0; i <= RecentNameQueue.CAPACITY; i++) {
            queue.add("n" + i);
        }

        String[] names = queue.toArray();
        assertEquals(RecentNameQueue.CAPACITY, names.length);
        assertEquals("n" + RecentNameQueue.CAPACITY, names[0]);
        assertEquals("n1", names[names.length - 1]);
    }
}
