/*
 * Tests WaterfallRewardVideoAdBackup through WaterfallCache's static maps, keyed by slot id. It
 * covers failover along the serial queue and the final 40004 error, and two loaders sharing a
 * CyclicBarrier, counting its trips. It also covers which queue a slot's flags select, how rpm is
 * copied to the slot, and how an unknown platform id is routed.
 */
package com.lannevel.union.sdk.waterfall;

import static com.lannevel.union.sdk.waterfall.Waterfalls.assertSettles;
import static com.lannevel.union.sdk.waterfall.Waterfalls.barrier;
import static com.lannevel.union.sdk.waterfall.Waterfalls.bothEvents;
import static com.lannevel.union.sdk.waterfall.Waterfalls.queue;
import static com.lannevel.union.sdk.waterfall.Waterfalls.settings;
import static com.lannevel.union.sdk.waterfall.Waterfalls.slot;
import static org.junit.Assert.assertEquals;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.cache.WaterfallCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WaterfallRewardVideoAdBackupTest {

    @Test
    public void loadAdFailsOverToTheNextLayerUntilTheQueueRunsOut() throws Exception {
        WaterfallCache.serialQueues.put("r-serial", queue("{id:'tt',si:''}", "{id:'gdt',si:'G1'}", "{id:'ks',si:'K1'}"));
        Waterfalls.Recorder recorder = new Waterfalls.Recorder();
        new WaterfallRewardVideoAdBackup(slot("r-serial"), recorder, false, null).loadAd("src");
        assertEquals("gdt:reward:G1", recorder.next());
        // Entries are consumed as they are tried: tt failed and gdt served, so only ks is left for
        // the next load.
        assertEquals(1, WaterfallCache.serialQueues.get("r-serial").size());

        WaterfallCache.serialQueues.put("r-empty", queue("{id:'ks',si:''}"));
        new WaterfallRewardVideoAdBackup(slot("r-empty"), recorder, false, null).loadAd("src");
        // A queue whose only entry fails ends with the network's 40004 passed to the listener.
        assertEquals("error 40004", recorder.next());
    }

    @Test
    public void concurrentLanesPreloadWithoutLeavingALaneWaiting() throws Exception {
        settings("{data:{as:[{id:'r-bf',wf:{bf:1,rc:2}},{id:'r-other',wf:{bf:0,rc:3}}]}}");
        WaterfallCache.successCounts.put("r-bf", 0);
        // bf: each lane's success joins one more round, and the second success reaches rc.
        assertLanesSettle("r-bf", 2);
        // Other mode: 2 cached ads fall short of rc 3, so both lanes join 3 more rounds.
        assertLanesSettle("r-other", 5);
        assertEquals(2, WaterfallCache.secondaryCaches.get("r-other").size());
    }

    private void assertLanesSettle(String slotId, int trips) throws Exception {
        WaterfallCache.serialQueues.put(slotId, queue("{id:'gdt',si:'G1'}", "{id:'ks',si:'K1'}"));
        AtomicInteger tripped = new AtomicInteger();
        CyclicBarrier barrier = barrier(2, tripped);
        Waterfalls.Recorder first = new Waterfalls.Recorder();
        Waterfalls.Recorder second = new Waterfalls.Recorder();
        for (Waterfalls.Recorder recorder : new Waterfalls.Recorder[]{first, second}) {
            UnionAdSlot slot = slot(slotId);
            // Each lane's slot gets req_count 2; the queue's two entries still give each lane a
            // single recorded ad.
            slot.setReq_count(2);
            // Passing true with the shared barrier joins this loader to the other as a lane.
            new WaterfallRewardVideoAdBackup(slot, recorder, true, barrier).loadAd("src");
        }
        assertEquals("gdt:reward:G1|ks:reward:K1", bothEvents(first, second));
        assertSettles(barrier, tripped, trips);
    }

    @Test
    public void queueChoiceRpmAndRouting() throws Exception {
        WaterfallCache.retryQueues.put("r-rules", queue("{id:'ks',si:'RETRY'}"));
        WaterfallCache.otherAdQueues.put("r-rules", queue("{id:'vv',si:'OTHER'}"));
        Waterfalls.Recorder recorder = new Waterfalls.Recorder();
        UnionAdSlot retry = slot("r-rules");
        retry.setRty_cn(1);
        // rty_cn 1 makes the loader read retryQueues instead of serialQueues.
        new WaterfallRewardVideoAdBackup(retry, recorder, false, null).loadAd("src");
        assertEquals("ks:reward:RETRY", recorder.next());
        UnionAdSlot otherAd = slot("r-rules");
        otherAd.setRty_cn(1);
        otherAd.setOtherAD(true);
        // otherAD on top of rty_cn 1 switches to otherAdQueues, so it takes precedence over the
        // retry queue.
        new WaterfallRewardVideoAdBackup(otherAd, recorder, false, null).loadAd("src");
        assertEquals("vv:reward:OTHER", recorder.next());

        // Each loadAd on the same backup takes the next of these five entries in order, showing
        // the rpm rule and the routing.
        WaterfallCache.serialQueues.put("r-rules", queue("{id:'ctest',si:'C1',rpm:'5'}", "{id:'adx',si:'A1',rpm:'0'}",
                "{id:'pdd',si:'P1'}", "{id:'op',si:'O1',rpm:'7'}", "{id:'zz',si:'Z1'}"));
        UnionAdSlot serial = slot("r-rules");
        WaterfallRewardVideoAdBackup backup = new WaterfallRewardVideoAdBackup(serial, recorder, false, null);
        backup.loadAd("src");
        assertEquals("ctest:reward:C1", recorder.next());
        // The ctest entry's rpm 5 is copied to the slot.
        assertEquals("5", serial.getRpm());
        backup.loadAd("src");
        assertEquals("adx:reward:A1", recorder.next());
        // adx's rpm 0 leaves the slot at 5.
        assertEquals("5", serial.getRpm());
        backup.loadAd("src");
        assertEquals("pdd:reward:P1", recorder.next());
        backup.loadAd("src");
        assertEquals("op:reward:O1", recorder.next());
        // op's rpm 7 is not copied either; of these entries, only ctest's rpm reached the slot.
        assertEquals("5", serial.getRpm());
        backup.loadAd("src");
        // The unknown platform id zz is served by the tt network with its own unit Z1.
        assertEquals("tt:reward:Z1", recorder.next());
    }
}
