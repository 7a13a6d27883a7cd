/*
 * Tests WaterfallFullScreenVideoLoader through the static maps in SlotConstans. One test shows
 * which entry list loadNext takes for a slot (retry before bidding before the serial adInfoMap)
 * and how entries are routed to networks. The other runs two loaders sharing a CyclicBarrier, then
 * checks how many times it trips and that no lane stays waiting.
 */
package com.lannevel.union.sdk.waterfall;

import static com.lannevel.union.sdk.waterfall.Waterfalls.assertSettles;
import static com.lannevel.union.sdk.waterfall.Waterfalls.barrier;
import static com.lannevel.union.sdk.waterfall.Waterfalls.bothEvents;
import static com.lannevel.union.sdk.waterfall.Waterfalls.queue;
import static com.lannevel.union.sdk.waterfall.Waterfalls.settings;
import static com.lannevel.union.sdk.waterfall.Waterfalls.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.cache.WaterfallCache;
import com.lannevel.union.sdk.constant.SlotConstans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WaterfallFullScreenVideoLoaderTest {

    @Test
    public void loadNextTakesRetryThenBiddingThenSerialAndRoutesByPlatform() throws Exception {
        SlotConstans.adInfoMapRetry.put("f-lists", queue("{id:'vv',si:'V1'}"));
        SlotConstans.adInfoMapBidding.put("f-lists", queue("{id:'gdt',si:'B1'}"));
        // The serial list starts with a ks entry whose empty si fails, so the loader moves on to
        // zz; the test expects zz to be served by the tt network, giving tt:fullscreen:S1.
        SlotConstans.adInfoMap.put("f-lists", queue("{id:'ks',si:''}", "{id:'zz',si:'S1'}"));
        Waterfalls.Recorder recorder = new Waterfalls.Recorder();
        UnionAdSlot retry = slot("f-lists");
        retry.setRty_cn(1);
        // Bidding is set here too, yet the retry list wins: rty_cn 1 is checked first.
        retry.setBidding(true);
        new WaterfallFullScreenVideoLoader(retry, recorder, false, null).loadNext("channel");
        assertEquals("vv:fullscreen:V1", recorder.next());
        UnionAdSlot bidding = slot("f-lists");
        bidding.setBidding(true);
        new WaterfallFullScreenVideoLoader(bidding, recorder, false, null).loadNext("channel");
        assertEquals("gdt:fullscreen:B1", recorder.next());
        WaterfallFullScreenVideoLoader serial = new WaterfallFullScreenVideoLoader(slot("f-lists"), recorder, false, null);
        serial.loadNext("channel");
        assertEquals("tt:fullscreen:S1", recorder.next());
        // isEmpty is expected true once both serial entries have been used.
        assertTrue(serial.isEmpty());
    }

    @Test
    public void concurrentLanesWaitForCacheWithoutLeavingALaneWaiting() throws Exception {
        settings("{data:{as:[{id:'f-bf',wf:{bf:1,rc:2}},{id:'f-other',wf:{bf:0,rc:3}}]}}");
        SlotConstans.successCountMap.put("f-bf", 0);
        // bf: each lane's success joins one more round, and the second success reaches rc.
        assertLanesSettle("f-bf", 2);
        // Other mode: 2 cached ads fall short of rc 3, so both lanes join 3 more rounds.
        assertLanesSettle("f-other", 5);
        assertEquals(2, WaterfallCache.secondaryCaches.get("f-other").size());
    }

    /**
     * Two loaders on the same slot share one queue of two good entries, so each lane gets one ad;
     * bothEvents sorts the two, since the lanes may finish in either order.
     */
    private void assertLanesSettle(String slotId, int trips) throws Exception {
        SlotConstans.adInfoMap.put(slotId, queue("{id:'gdt',si:'G1'}", "{id:'ks',si:'K1'}"));
        AtomicInteger tripped = new AtomicInteger();
        CyclicBarrier barrier = barrier(2, tripped);
        Waterfalls.Recorder first = new Waterfalls.Recorder();
        Waterfalls.Recorder second = new Waterfalls.Recorder();
        // Passing true and the shared barrier makes this loader one lane that meets the other at
        // the barrier.
        new WaterfallFullScreenVideoLoader(slot(slotId), first, true, barrier).loadNext("channel");
        new WaterfallFullScreenVideoLoader(slot(slotId), second, true, barrier).loadNext("channel");
        assertEquals("gdt:fullscreen:G1|ks:fullscreen:K1", bothEvents(first, second));
        assertSettles(barrier, tripped, trips);
    }
}
