/*
 * Shared helpers for the waterfall tests. settings installs parsed JSON in the global AdxManager,
 * queue builds the Vector of entries the loaders consume, and slot makes a slot with only its id
 * set. barrier and assertSettles count and check the trips of the CyclicBarrier two loaders share.
 * Recorder collects listener calls in a blocking queue that next drains while idling the main
 * looper.
 */
package com.lannevel.union.sdk.waterfall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the tests do as the waterfall's caller: settings and queues read from JSON, a slot, and a
 * listener that records what it gets.
 */
final class Waterfalls {
    /**
     * Gson's fromJson parses leniently, which lets the tests write single-quoted JSON with
     * unquoted keys.
     */
    private static final Gson gson = new Gson();

    private Waterfalls() {
    }

    static void settings(String json) {
        AdTool.getAdTool().getAdxManager().setAdSetting(gson.fromJson(json, AdSetting.class));
    }

    /**
     * Returns a mutable Vector, the type the cache maps hold; a call with no entries gives an
     * empty queue.
     */
    static Vector<AdSetting.Data.As.Wf.So> queue(String... entries) {
        Vector<AdSetting.Data.As.Wf.So> queue = new Vector<>();
        for (String entry : entries) {
            queue.add(gson.fromJson(entry, AdSetting.Data.As.Wf.So.class));
        }
        return queue;
    }

    static UnionAdSlot slot(String slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        return slot;
    }

    /** A barrier for the lanes, counting its trips. */
    static CyclicBarrier barrier(int lanes, final AtomicInteger trips) {
        // The action runs once per trip, on the last thread to arrive, before the waiting lanes
        // are released.
        return new CyclicBarrier(lanes, new Runnable() {
            @Override
            public void run() {
                trips.incrementAndGet();
            }
        });
    }

    /** The barrier trips the given number of times, and then no lane is left waiting at it. */
    static void assertSettles(CyclicBarrier barrier, AtomicInteger trips, int expected) throws InterruptedException {
        // Polls up to 5 s; the 300 ms pause afterwards lets an extra trip show up before the exact
        // count is asserted.
        long end = System.currentTimeMillis() + 5000;
        while (trips.get() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        assertEquals(expected, trips.get());
        // A lane still waiting here would be a loader that reached the barrier without a partner.
        assertEquals(0, barrier.getNumberWaiting());
    }

    /** What two lanes' listeners get, in a fixed order. */
    static String bothEvents(Recorder first, Recorder second) throws InterruptedException {
        String a = first.next();
        String b = second.next();
        // Sorting makes the result independent of which lane got which ad: ks:reward:K1 and
        // gdt:reward:G1 give gdt:reward:G1|ks:reward:K1.
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** Records each ad as its network's ad id without the serial number, and each error's code. */
    static final class Recorder implements UnionRewardVideoAd.UnionRewardVideoAdListener,
            UnionInteractionAd.UnionInteractionAdListener, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {
        private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onRewardVideoAdLoad(UnionRewardVideoAd ad) {
            add(ad.getAdId());
        }

        @Override
        public void onInteractionAdLoad(UnionInteractionAd ad) {
            add(ad.getAdId());
        }

        @Override
        public void onFullScreenVideoAdLoad(UnionFullScreenVideoAd ad) {
            add(ad.getAdId());
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code);
        }

        private void add(String adId) {
            // Drops the text after the last colon, so gdt:reward:G1:7 becomes gdt:reward:G1; the
            // ad id must contain a colon, or lastIndexOf gives -1 and substring throws.
            events.add(adId.substring(0, adId.lastIndexOf(':')));
        }

        /** The next event, running the main looper as Android would until it comes. */
        String next() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                // Callbacks posted to the main looper run only when it is idled, so each pass
                // idles it before waiting 10 ms for an event.
                shadowOf(Looper.getMainLooper()).idle();
                String event = events.poll(10, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
            }
            // After 5 s without an event, the string nothing is returned, so the caller's
            // assertEquals fails instead of hanging.
            return "nothing";
        }
    }
}
