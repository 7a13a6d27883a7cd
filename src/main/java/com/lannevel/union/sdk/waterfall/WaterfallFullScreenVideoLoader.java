/*
 * Loads a full-screen video slot one waterfall layer per call, taking the head entry from one of
 * three static per-slot lists in SlotConstans: the retry list when the slot's retry count is
 * positive, otherwise the bidding list when the slot bids, otherwise the serial list. loadNext
 * checks that list, then on a pool thread waits on the shared CyclicBarrier if there is one, pops
 * the head under a class-wide lock, copies its fields into the slot and calls the platform loader
 * named by the entry, passing itself as the WaterfallLoader. waitForCache joins the same barrier
 * from pool threads after a cache success, so the loaders of one slot move through the layers in
 * step. isEmpty makes the same three-way list choice as loadNext.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.constant.SlotConstans;
import com.lannevel.union.sdk.platform.GdtRewardVideoLoader;
import com.lannevel.union.sdk.platform.KsRewardVideoLoader;
import com.lannevel.union.sdk.platform.SspRewardVideoLoader;
import com.lannevel.union.sdk.platform.TtRewardVideoLoader;
import com.lannevel.union.sdk.platform.VvRewardVideoLoader;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

public class WaterfallFullScreenVideoLoader implements WaterfallLoader {

    /**
     * Each layer pick overwrites this slot's ad count, sort, switch, valid time, cpm, unit id and
     * app id, so the slot describes only the layer being loaded.
     */
    UnionAdSlot adSlot;

    private UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener;
    private boolean preload;

    /**
     * Counts barrier waits entered by this loader's pool tasks; the shown code reads it only for
     * logging.
     */
    int awaitCount;
    /**
     * 当前服务的兜底层级
     */
    private int servedCount = 0;

    /**
     * When null, loadNext picks and loads at once, and waitForCache submits no waiting task.
     */
    CyclicBarrier barrier;

    private Handler handler;

    /**
     * If adSlot is null, the log line throws after the fields are set and the exception is
     * swallowed, leaving a loader that loadNext and isEmpty treat as empty.
     */
    public WaterfallFullScreenVideoLoader(UnionAdSlot adSlot,
                                          UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener, boolean preload,CyclicBarrier barrier) {
        try {
            this.preload = preload;

            this.adSlot = adSlot;
            this.listener = listener;
            this.barrier=barrier;
            this.handler=new Handler(Looper.getMainLooper());
            BLogger.d("UAD_LOG","WaterFullScreenVideoAdBackup"+" obj:"+this.hashCode()+"size="+adSlot.getReq_count());

        } catch (Exception e) {
        }

    }


    /**
     * Returns at once; the wait, the pick and the platform load all run on a pool task, so one
     * call loads at most one layer.
     */
    @Override
    public final void loadNext(final String channelId) {
        if (adSlot == null || listener == null) {
            return;
        }
        // This check runs before the barrier wait, so the list can change between the check and
        // the pick below, which checks again.
        if (adSlot.getRty_cn() > 0) {
            if (SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()) == null || SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else if (adSlot.isBidding()){
            if (SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()) == null || SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else {
            if (SlotConstans.adInfoMap.get(adSlot.getSlotId()) == null || SlotConstans.adInfoMap.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        }
        // Running on a pool thread keeps the barrier wait from blocking the caller.
        final ExecutorService threadPool = ExecutorServiceFactory.getThreadPool(1);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {

                // Every party must reach the barrier before any of them picks a layer; an
                // interrupt or broken barrier is only logged and the pick goes ahead.
                if (barrier!=null){
                    try {
                        BLogger.e("UAD_LOG",Thread.currentThread().getName()+"："+adSlot.getSlotId()+" cyclicBarrier"+" obj:"+WaterfallFullScreenVideoLoader.this.hashCode());
                        awaitCount++;
                        BLogger.e("UAD_LOG","awaitCount="+awaitCount);

                        barrier.await();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


                String platform;
                String unitId;
                // Locks the class, not the instance, because the lists are static and shared by
                // every loader of a slot. Two loaders on one slot therefore never take the same
                // head entry, and one that finds the list emptied by another loads nothing.
                synchronized (WaterfallFullScreenVideoLoader.class) {
                    // Re-checked under the lock because another loader may have taken the last
                    // entry while this one waited.
                    if (isEmpty()) {
                        return;
                    }
                    // The retry count takes precedence: with a retry count of 2 and bidding on,
                    // the retry list is used and the bidding list is untouched.
                    if (adSlot.getRty_cn() > 0) {

                        platform = SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).get(0).getId();
                        unitId = SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).get(0).getSi();
                        BLogger.d("UAD_LOG","瀑布流重试请求长度： " + SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).size());
                        servedCount += 1;

                        BLogger.d("UAD_LOG",Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + platform + " unitId:" + unitId
                                + " sort:" + SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).get(0).getPos()
                                +" obj:" + WaterfallFullScreenVideoLoader.this.hashCode());

                        // All fields are read from get(0) before remove(0); after the removal
                        // get(0) would return the next layer.
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).get(0).getCpm());
                        // Removing the head advances the waterfall: with a list of A at pos 1 and
                        // B at pos 2, this call loads A and the next call loads B.
                        SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).remove(0);

                    } else if (adSlot.isBidding()) {
                        platform = SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).get(0).getId();
                        unitId = SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).get(0).getSi();
                        BLogger.d("UAD_LOG","瀑布流竞价请求列表长度： " + SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).size());
                        servedCount += 1;

                        BLogger.d("UAD_LOG",Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + platform + " unitId:" + unitId
                                + " sort:" + SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).get(0).getPos()
                                +" obj:" + WaterfallFullScreenVideoLoader.this.hashCode());

                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).get(0).getCpm());
                        SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).remove(0);

                    } else {
                        // The serial branch mirrors the two above, reading and removing from the
                        // serial list instead.
                        platform = SlotConstans.adInfoMap.get(adSlot.getSlotId()).get(0).getId();
                        unitId = SlotConstans.adInfoMap.get(adSlot.getSlotId()).get(0).getSi();
                        BLogger.d("UAD_LOG","瀑布流串行请求列表长度： " + SlotConstans.adInfoMap.get(adSlot.getSlotId()).size());
                        servedCount += 1;

                        BLogger.d("UAD_LOG",Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + platform + " unitId:" + unitId
                                + " sort:" + SlotConstans.adInfoMap.get(adSlot.getSlotId()).get(0).getPos()
                                +" obj:" + WaterfallFullScreenVideoLoader.this.hashCode());

                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(SlotConstans.adInfoMap.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(SlotConstans.adInfoMap.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(SlotConstans.adInfoMap.get(adSlot.getSlotId()).get(0).getCpm());
                        SlotConstans.adInfoMap.get(adSlot.getSlotId()).remove(0);

                    }
                }

                // The platform load below runs directly on this pool thread, not through the
                // handler.
                if (handler==null){
                    handler=new Handler(Looper.getMainLooper());
                }
                        // The tt branch sets no app id, so it loads with whatever app id the slot
                        // already carries.
                        adSlot.setUnitId(unitId);
                        if ("tt".equals(platform)) {
                            TtRewardVideoLoader.load(adSlot, listener, WaterfallFullScreenVideoLoader.this, channelId, preload);
                        } else if ("gdt".equals(platform)) {
                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                            GdtRewardVideoLoader.load(adSlot, listener, WaterfallFullScreenVideoLoader.this, channelId, preload);
                        } else if ("ssp".equals(platform)) {
                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                            SspRewardVideoLoader.load(adSlot, listener, WaterfallFullScreenVideoLoader.this, channelId, preload);
                        } else if ("ks".equals(platform)) {
                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                            KsRewardVideoLoader.load(adSlot, listener, WaterfallFullScreenVideoLoader.this, channelId, preload);
                        } else if ("vv".equals(platform)) {
                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                            VvRewardVideoLoader.load(adSlot, listener, WaterfallFullScreenVideoLoader.this, channelId, preload);
                        } else {
                            // Any platform id not listed above is loaded through the tt loader.
                            TtRewardVideoLoader.load(adSlot, listener, WaterfallFullScreenVideoLoader.this, channelId, preload);
                        }
            }
        });

    }


    /**
     * No fallback load exists for this ad type; the call does nothing.
     */
    @Override
    public final void loadFallback(String platform, String slotId) {

    }
    /**
     * Cache notifications are ignored here.
     */
    @Override
    public final void onCached(List<String> platforms, UnionRewardVideoAd ad) {

    }
    /**
     * Returns true when adSlot or listener is null, so such a loader never loads; otherwise true
     * when the slot has no entry or an empty list in the map that loadNext would choose.
     */
    @Override
    public final boolean isEmpty() {
        if (adSlot == null || listener == null) {
            return true;
        }
        if (adSlot.getRty_cn() > 0) {
            if (!SlotConstans.adInfoMapRetry.containsKey(adSlot.getSlotId())
                    || SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        } else if (adSlot.isBidding()){
            if (!SlotConstans.adInfoMapBidding.containsKey(adSlot.getSlotId())
                    || SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        } else {
            if (!SlotConstans.adInfoMap.containsKey(adSlot.getSlotId())
                    || SlotConstans.adInfoMap.get(adSlot.getSlotId()).size() == 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Chooses between two waiting modes by the ADX manager's wfIsBf result for the slot; both
     * submit a pool task and return at once.
     */
    @Override
    public final void waitForCache() {
        if (AdTool.getAdTool().getAdxManager().wfIsBf(adSlot.getSlotId())) {
            if (barrier != null){

                // The slot's success count goes up on the calling thread before the task starts,
                // so the task's checks already include this success.
                Integer successCount=SlotConstans.successCountMap.get(adSlot.getSlotId());
                SlotConstans.successCountMap.put(adSlot.getSlotId(), successCount+1);

                ExecutorService threadPool = ExecutorServiceFactory.getThreadPool(1);
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            awaitCount++;

                            BLogger.d("UAD_LOG","await2瀑布流缓存成功等待ing  slotId:" + adSlot.getSlotId() + "successCount="+SlotConstans.successCountMap.get(adSlot.getSlotId()));

                            // Doubled when retrying: a request count of 3 with a positive retry
                            // count gives 6.
                            int reqCount=AdTool.getAdTool().getAdxManager().getWfReqCount(adSlot.getSlotId());

                            if (adSlot.getRty_cn() > 0) {
                                reqCount=reqCount+reqCount;
                            }

                            // Joins one barrier round only while successes have not passed the
                            // request count; with count 3 and 2 successes it waits, and if
                            // successes reach 3 meanwhile the check below returns.
                            if (SlotConstans.successCountMap.get(adSlot.getSlotId())<=reqCount){
                                barrier.await();
                            }

                            if (SlotConstans.successCountMap.get(adSlot.getSlotId())>=reqCount) {
                                return;
                            }

                            // Length is the number of layers left in the list loadNext would use,
                            // so the loop below joins at most one round per remaining layer.
                            int length=SlotConstans.adInfoMap.get(adSlot.getSlotId()).size();

                            if (adSlot.getRty_cn() > 0) {
                                length=SlotConstans.adInfoMapRetry.get(adSlot.getSlotId()).size();
                            } else if (adSlot.isBidding()){
                                length=SlotConstans.adInfoMapBidding.get(adSlot.getSlotId()).size();
                            }

                            BLogger.d("UAD_LOG","等待length=" + length);
                            // Each round lets the other parties move on by one layer, and the task
                            // stops once successes reach the request count.
                            for (int i = 0; i < length; i++) {

                                BLogger.d("UAD_LOG","线程obj:" + WaterfallFullScreenVideoLoader.this.hashCode() + " 缓存成功等待第 " + i + "次");
                                barrier.await();
                                if (SlotConstans.successCountMap.get(adSlot.getSlotId())>=reqCount) {
                                    BLogger.d("UAD_LOG","并发结束");
                                    return;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }
        } else {
            // Without wfIsBf the task waits once, then joins extra rounds only when a success list
            // for the slot is still short.
            if (barrier != null) {
                ExecutorService threadPool = ExecutorServiceFactory.getThreadPool(1);
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            awaitCount++;
                            BLogger.d("UAD_LOG","瀑布流缓存成功等待ing  slotId:" + adSlot.getSlotId() + "awaitCount="+awaitCount);
                            barrier.await();

                            // The request count is read after the wait, so it reflects the state
                            // when all parties met.
                            int reqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(adSlot.getSlotId());
                            BLogger.d("UAD_LOG","瀑布流缓存成功等待ing--> after await "+reqCount);
                            // 竞价成功列表 ｜｜ 串行广告列表有没缓存好的? 不管是兜底没达标的，还是串行广告没投满的

                            boolean bidding_some_flaw = SlotConstans.biddingSuccessMap.size() > 0 && SlotConstans.biddingSuccessMap.containsKey(adSlot.getSlotId()) && SlotConstans.biddingSuccessMap.get(adSlot.getSlotId())!=null?((SlotConstans.biddingSuccessMap.get(adSlot.getSlotId()).size() < reqCount)):false;

                            // Each flag is false when its map has no list for the slot; it is true
                            // only when the list holds fewer entries than the request count.
                            boolean serial_some_flaw = SlotConstans.adInfoMapChecked.size() > 0 && SlotConstans.adInfoMapChecked.containsKey(adSlot.getSlotId()) && SlotConstans.adInfoMapChecked.get(adSlot.getSlotId())!=null?((SlotConstans.adInfoMapChecked.get(adSlot.getSlotId()).size() < reqCount)):false;

                            // With a request count of 3 and one bidding success recorded, the task
                            // joins 3 more barrier rounds.
                            if (bidding_some_flaw||serial_some_flaw){
                                for (int i = 0; i < reqCount; i++) {
                                    BLogger.d("UAD_LOG","瀑布流缓存成功等待ing " + i+" slotId:" + adSlot.getSlotId());
                                    barrier.await();
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * Platform errors are ignored here.
     */
    @Override
    public final void onError(String platform) {

    }


}
