/*
 * Checks DefaultSubject batching. In wait mode, a batch of three is handed over as soon as it
 * fills, a smaller batch only after the wait, and one failing item does not stop the rest of its
 * batch. In ignore mode, a full queue drops new items. Collector records the size of each batch
 * before passing it on.
 */
package com.lorrodor.core.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ObserverTest {

    static class Collector extends AbstractObServer {
        final LinkedBlockingQueue<Integer> batches = new LinkedBlockingQueue<Integer>();
        final List<Integer> handled = new CopyOnWriteArrayList<Integer>();

        public String getName() {
            return "collector";
        }

        /**
         * The size is recorded before super.start, so handling may still be under way when a batch
         * is seen; the loop further down polls for it.
         */
        @Override
        public void start(JSONArray array) {
            batches.add(array.size());
            super.start(array);
        }

        public void handle(JSONObject json) {
            if (json.getIntValue("n") == 2) {
                // Item 2 fails on purpose, yet the test expects 1, 3 and 4 handled.
                throw new IllegalArgumentException("bad item");
            }
            handled.add(json.getIntValue("n"));
        }
    }

    static JSONObject item(int n) {
        JSONObject json = new JSONObject();
        json.put("n", n);
        return json;
    }

    @Test
    public void batchesReachObserversWhenFullOrWhenTheWaitEnds() throws Exception {
        Subject<JSONObject> subject = DefaultSubject.newInstance(3, DefaultSubject.MODEL_WAIT, 300, 1);
        Collector collector = new Collector();
        subject.addObServer(collector);
        long begin = System.currentTimeMillis();
        for (int n = 1; n <= 3; n++) {
            subject.send(item(n));
        }
        assertEquals(3, (int) collector.batches.poll(2, TimeUnit.SECONDS));
        subject.send(item(4));
        assertEquals(1, (int) collector.batches.poll(2, TimeUnit.SECONDS));
        // The lone fourth item went out only after the 300 ms wait, counted from before the first
        // send.
        assertTrue(System.currentTimeMillis() - begin >= 300);
        for (int i = 0; i < 100 && collector.handled.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, collector.handled.size());
        assertTrue(collector.handled.containsAll(java.util.Arrays.asList(1, 3, 4)));
    }

    @Test
    public void aFullQueueDropsWhatItCannotTakeInIgnoreModel() {
        DefaultSubject subject = (DefaultSubject) DefaultSubject.newInstance(1, DefaultSubject.MODEL_IGNORE, 0, 0);
        subject.send(item(1));
        subject.send(item(2));
        // With a first argument of 1, the second item is dropped and the first stays at the head.
        assertEquals(1, subject.queue.size());
        assertEquals(1, subject.queue.peek().getIntValue("n"));
    }
}
