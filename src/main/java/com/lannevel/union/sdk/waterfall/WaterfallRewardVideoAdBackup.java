/*
 * Runs one layer of a reward-video waterfall per call. loadAd picks one of five per-slot queues in
 * WaterfallCache from the slot's retry count and mode flags. On a pool thread it takes the head
 * entry, copies that entry's values onto the shared UnionAdSlot and hands the slot to the loader
 * that matches the entry's source id. isCacheEmpty applies the same queue choice and gates both
 * the pre-check and the locked take. When a CyclicBarrier is supplied, load tasks wait on it
 * before taking a layer, and preloadAd submits tasks whose awaits count toward the same barrier
 * trips, once or several times depending on success counts or cache sizes.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.WaterfallCache;
import com.lannevel.union.sdk.loader.AdxRewardVideoLoader;
import com.lannevel.union.sdk.loader.GdtRewardVideoAdLoader;
import com.lannevel.union.sdk.loader.HuaweiRewardVideoLoader;
import com.lannevel.union.sdk.loader.KsRewardVideoLoader;
import com.lannevel.union.sdk.loader.OppoRewardVideoLoader;
import com.lannevel.union.sdk.loader.PddRewardVideoLoader;
import com.lannevel.union.sdk.loader.SspRewardVideoLoader;
import com.lannevel.union.sdk.loader.TtRewardVideoLoader;
import com.lannevel.union.sdk.loader.VvRewardVideoLoader;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

/**
 * Each instance is bound to one slot and one listener. The slot object is rewritten with the
 * values of every layer this instance takes, so whichever loader is called sees the values of the
 * layer that was taken last.
 */
public class WaterfallRewardVideoAdBackup implements GdtRewardVideoLoader {
    UnionAdSlot adSlot;
    private Handler mainHandler;
    private final Object lock = new Object();
    private UnionRewardVideoAd.UnionRewardVideoAdListener adListener;
    /**
     * Passed unchanged to every loader call.
     */
    private boolean needCache;

    /**
     * Every field is assigned before the log call. An exception there, such as a null slot failing
     * in getReq_count, is swallowed with all fields already set, and loadAd and isCacheEmpty then
     * see the null slot and do nothing.
     */
    public WaterfallRewardVideoAdBackup(UnionAdSlot adSlot, UnionRewardVideoAd.UnionRewardVideoAdListener adListener, boolean needCache, CyclicBarrier cyclicBarrier) {
        try {
            this.needCache = needCache;
            this.adListener = adListener;
            mainHandler = new Handler(Looper.getMainLooper());
            this.cyclicBarrier = cyclicBarrier;
            this.adSlot = adSlot;
            BLogger.d("UAD_LOG", "WaterfullRewardVideoAdBackup" + " obj:" + this.hashCode() +
                    "size=" + adSlot.getReq_count());
        } catch (Exception e) {
        }
    }

    /**
     * Counts the queue entries this instance has taken, one for each task that gets past the
     * locked empty check.
     */
    private int loadCount = 0;

    /**
     * Incremented by each load and preload task before it awaits. Here it is used only in log
     * output.
     */
    int awaitCount;

    /**
     * Returns at once, without submitting anything, when the slot or listener is null or the
     * selected queue is missing or empty. Otherwise each call submits one task that takes at most
     * one entry, so n calls can start up to n layers.
     */
    @Override
    public final void loadAd(final String src) {
        if (adSlot == null || adListener == null) {
            return;
        }
        // This queue choice is shared with isCacheEmpty. A positive retry count selects the retry
        // queue unless the slot is other-AD; after that come bidding, high, other-AD, and serial
        // as the default. Example: rty_cn 2 with isBidding true uses retryQueues, while rty_cn 2
        // with isOtherAD true and the other flags false uses otherAdQueues.
        if (adSlot.getRty_cn() > 0 && !adSlot.isOtherAD()) {
            if (WaterfallCache.retryQueues.get(adSlot.getSlotId()) == null || WaterfallCache.retryQueues.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else if (adSlot.isBidding()) {
            if (WaterfallCache.biddingQueues.get(adSlot.getSlotId()) == null || WaterfallCache.biddingQueues.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else if (adSlot.isHigh()) {
            if (WaterfallCache.highQueues.get(adSlot.getSlotId()) == null || WaterfallCache.highQueues.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else if (adSlot.isOtherAD()) {
            if (WaterfallCache.otherAdQueues.get(adSlot.getSlotId()) == null || WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        } else {
            if (WaterfallCache.serialQueues.get(adSlot.getSlotId()) == null || WaterfallCache.serialQueues.get(adSlot.getSlotId()).size() == 0) {
                return;
            }
        }

        ExecutorService executorService = ExecutorServiceFactory.getThreadPool(adSlot.getSlotId(), adSlot.getReq_count());
        // Everything after the pre-check runs on the pool thread, so loadAd returns before the
        // layer is taken or loaded.
        executorService.submit(new Runnable() {
            @Override
            public void run() {

                    // With a barrier, the task blocks until enough parties, from other load tasks
                    // and from the awaits in preloadAd, reach it. An interrupted or broken barrier
                    // is only printed, and the task still goes on to take a layer.
                    if (cyclicBarrier != null) {
                        try {

                            BLogger.e("UAD_LOG", Thread.currentThread().getName() + "：" + adSlot.getSlotId() + " cyclicBarrier obj:" + WaterfallRewardVideoAdBackup.this.hashCode());

                            awaitCount++;
                            BLogger.e("UAD_LOG", "awaitCount=" + awaitCount);

                            cyclicBarrier.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                String source;
                String unitId;
                // The head is read and removed under one class-wide lock, not the instance lock
                // field. This serializes every instance for every slot, so two tasks sharing a
                // queue never take the same entry, and one that finds it emptied loads nothing.
                synchronized (WaterfallRewardVideoAdBackup.class) {
                    if (isCacheEmpty()) {
                        return;
                    }
                    String placementId = null;
                    // Each branch reads the head entry through get(0) several times and removes it
                    // only at the end, so every setter sees the same entry. Removing it earlier
                    // would make the later reads copy values from the next layer.
                    if (adSlot.getRty_cn() > 0 && !adSlot.isOtherAD()) {
                        source = WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getId();
                        unitId = WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getSi();
                        placementId = WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_WF_RETRY_LOG", "瀑布流重试请求长度： " + WaterfallCache.retryQueues.get(adSlot.getSlotId()).size());
                        loadCount++;
                        BLogger.d("UAD_WF_RETRY_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + source + " unitId:" + unitId + " sort:" + WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoAdBackup.this.hashCode());
                        // The slot is set to request one ad, with the entry's position as its sort
                        // string and the waterfall switch set to "1". These values stay on the
                        // shared slot until the next layer overwrites them.
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getCpm());
                        adSlot.setPlacementId(placementId);
                        // The rpm is copied only for adx or ctest entries, matched ignoring case,
                        // and only when it is neither empty nor "0". Otherwise the slot keeps
                        // whatever rpm an earlier layer or caller left on it.
                        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
                            if (!"0".equals(WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getRpm()) && !TextUtils.isEmpty(WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getRpm())) {
                                adSlot.setRpm(WaterfallCache.retryQueues.get(adSlot.getSlotId()).get(0).getRpm());
                            }
                        }
                        WaterfallCache.retryQueues.get(adSlot.getSlotId()).remove(0);
                    } else if (adSlot.isBidding()) {
                        // Same steps as the retry branch, applied to the bidding queue.
                        source = WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getId();
                        unitId = WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getSi();
                        placementId = WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_FOUR", "瀑布流04场景请求列表长度： " + WaterfallCache.biddingQueues.get(adSlot.getSlotId()).size());
                        loadCount++;
                        BLogger.d("UAD_FOUR", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + source + " unitId:" + unitId + " sort:" + WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoAdBackup.this.hashCode());
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getCpm());
                        adSlot.setPlacementId(placementId);
                        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
                            if (!"0".equals(WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getRpm()) && !TextUtils.isEmpty(WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getRpm())) {
                                adSlot.setRpm(WaterfallCache.biddingQueues.get(adSlot.getSlotId()).get(0).getRpm());
                            }
                        }
                        WaterfallCache.biddingQueues.get(adSlot.getSlotId()).remove(0);
                    } else if (adSlot.isHigh()) {
                        // Same steps, applied to the high queue.
                        source = WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getId();
                        unitId = WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getSi();
                        placementId = WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_FIVE_RETRY", "瀑布流05场景请求列表长度： " + WaterfallCache.highQueues.get(adSlot.getSlotId()).size());
                        loadCount++;
                        BLogger.d("UAD_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + source + " unitId:" + unitId + " sort:" + WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoAdBackup.this.hashCode());
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getCpm());
                        adSlot.setPlacementId(placementId);
                        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
                            if (!"0".equals(WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getRpm()) && !TextUtils.isEmpty(WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getRpm())) {
                                adSlot.setRpm(WaterfallCache.highQueues.get(adSlot.getSlotId()).get(0).getRpm());
                            }
                        }
                        WaterfallCache.highQueues.get(adSlot.getSlotId()).remove(0);
                    } else if (adSlot.isOtherAD()) {
                        // Other-AD slots read this queue even with a positive retry count. Only
                        // the log prefix marks that case as a retry.
                        source = WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getId();
                        unitId = WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getSi();
                        placementId = WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_THIRD", (adSlot.getRty_cn() > 0 ? "重试 " : "") + "06场景瀑布流请求列表长度： " + WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).size());
                        loadCount++;
                        BLogger.d("UAD_THIRD", Thread.currentThread().getName() + " 06场景瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + source + " unitId:" + unitId + " sort:" + WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoAdBackup.this.hashCode());
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getCpm());
                        adSlot.setPlacementId(placementId);
                        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
                            if (!"0".equals(WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getRpm()) && !TextUtils.isEmpty(WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getRpm())) {
                                adSlot.setRpm(WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).get(0).getRpm());
                            }
                        }
                        WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).remove(0);
                    } else {
                        // Serial queue: the default when neither a retry count nor any mode flag
                        // selects another queue.
                        source = WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getId();
                        unitId = WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getSi();
                        placementId = WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getPi();
                        BLogger.d("UAD_WF_LOG", "瀑布流串行请求列表长度： " + WaterfallCache.serialQueues.get(adSlot.getSlotId()).size());
                        loadCount++;
                        BLogger.d("UAD_WF_LOG", Thread.currentThread().getName() + " 瀑布流激励视频广告位 " + adSlot.getSlotId() + " 下一层：" + source + " unitId:" + unitId + " sort:" + WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getPos() + " obj:" + WaterfallRewardVideoAdBackup.this.hashCode());
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort(WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getPos() + "");
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getVt());
                        adSlot.setCpm(WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getCpm());
                        adSlot.setPlacementId(placementId);
                        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
                            if (!"0".equals(WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getRpm()) && !TextUtils.isEmpty(WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getRpm())) {
                                adSlot.setRpm(WaterfallCache.serialQueues.get(adSlot.getSlotId()).get(0).getRpm());
                            }
                        }
                        WaterfallCache.serialQueues.get(adSlot.getSlotId()).remove(0);
                    }
                }
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                // The unit id comes from the local variable read under the lock, so it belongs to
                // the entry this task removed.
                adSlot.setUnitId(unitId);
                // Sources are matched with case-sensitive equals. Each branch sets the app id for
                // its own source before calling the loader, passing the listener, this instance
                // and needCache.
                if ("tt".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("gdt".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    GdtRewardVideoAdLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("ssp".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                    SspRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("ks".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("vv".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                    VvRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("op".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                    OppoRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("hw".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("hw"));
                    HuaweiRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("pdd".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("pdd"));
                    PddRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                } else if ("adx".equals(source) || "ctest".equals(source)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
                    // The adx loader gets the entry's source, adx or ctest, in place of the src
                    // argument, so the caller's src is not passed on for these layers.
                    AdxRewardVideoLoader.loadAd(adSlot, source, adListener, WaterfallRewardVideoAdBackup.this, needCache);
                } else {
                    // Unknown sources fall back to the tt loader
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtRewardVideoLoader.loadAd(adSlot, adListener, WaterfallRewardVideoAdBackup.this, src, needCache);
                }
            }
        });
    }


    /**
     * The source argument is ignored and the unit id is passed as src, so the queue, not these
     * arguments, decides which network and unit are loaded.
     */
    @Override
    public final void loadAdWithUnit(String source, String unitId) {
        loadAd(unitId);
    }

    /**
     * Empty, so cache-ready notifications have no effect on this class.
     */
    @Override
    public final void onCacheReady(List<String> successIds, UnionRewardVideoAd unionRewardVideoAd) {

    }

    /**
     * Returns true when the slot or listener is null, when the chosen queue has no key for the
     * slot, or when its list is empty. It returns false only when the queue picked by the same
     * rules as loadAd holds at least one entry.
     */
    @Override
    public final boolean isCacheEmpty() {
        if (adSlot == null || adListener == null) {
            return true;
        }
        if (adSlot.getRty_cn() > 0 && !adSlot.isOtherAD()) {
            if (WaterfallCache.retryQueues.containsKey(adSlot.getSlotId()) && WaterfallCache.retryQueues.get(adSlot.getSlotId()).size() != 0) {
                return false;
            }
        } else if (adSlot.isBidding()) {
            if (WaterfallCache.biddingQueues.containsKey(adSlot.getSlotId()) && WaterfallCache.biddingQueues.get(adSlot.getSlotId()).size() != 0) {
                return false;
            }
        } else if (adSlot.isHigh()) {
            if (WaterfallCache.highQueues.containsKey(adSlot.getSlotId()) && WaterfallCache.highQueues.get(adSlot.getSlotId()).size() != 0) {
                return false;
            }
        } else if (adSlot.isOtherAD()) {
            if (WaterfallCache.otherAdQueues.containsKey(adSlot.getSlotId()) && WaterfallCache.otherAdQueues.get(adSlot.getSlotId()).size() != 0) {
                return false;
            }
        } else {
            if (WaterfallCache.serialQueues.containsKey(adSlot.getSlotId()) && WaterfallCache.serialQueues.get(adSlot.getSlotId()).size() != 0) {
                return false;
            }
        }
        return true;
    }

    // 预加载完成进行唤醒
    CyclicBarrier cyclicBarrier;

    /**
     * Both branches do nothing without a barrier. A wfIsBf slot counts successes in
     * WaterfallCache.successCounts and waits in proportion to queue length. Other slots wait once
     * and then, when a cache is short, wait reqCount more times.
     */
    @Override
    public final void preloadAd() {
        if (AdTool.getAdTool().getAdxManager().wfIsBf(adSlot.getSlotId())) {
            if (cyclicBarrier != null) {
                // The slot must already have a count in successCounts, because a missing entry
                // unboxes null and throws here on the calling thread, before any task is
                // submitted. Example: a stored 1 becomes 2.
                Integer successCount = WaterfallCache.successCounts.get(adSlot.getSlotId());
                WaterfallCache.successCounts.put(adSlot.getSlotId(), successCount + 1);
                ExecutorService executorService = ExecutorServiceFactory.getThreadPool(adSlot.getSlotId(), adSlot.getReq_count());
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            awaitCount++;
                            BLogger.d("UAD_LOG", "await2瀑布流缓存成功等待ing " + " slotId:" + adSlot.getSlotId() + "successCount=" + WaterfallCache.successCounts.get(adSlot.getSlotId()));
                            int reqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(adSlot.getSlotId());
                            // With a positive retry count the target doubles, for example 3
                            // becomes 6. This holds for other-AD slots too, since there is no
                            // isOtherAD check here.
                            if (adSlot.getRty_cn() > 0) {
                                reqCount += reqCount;
                            }
                            // The first await happens only while the success count is at most the
                            // target. The count is read again after the await, because other tasks
                            // may have raised it in the meantime. Example: with target 3 and count
                            // 2 the task awaits once, finds 2 still below 3 and continues.
                            if (WaterfallCache.successCounts.get(adSlot.getSlotId()) <= reqCount) {

                                cyclicBarrier.await();
                            }

                            if (WaterfallCache.successCounts.get(adSlot.getSlotId()) >= reqCount) {
                                return;
                            }
                            // The serial queue size is read first in every case, so a serial list
                            // must exist for the slot even in retry, bidding or high mode. A
                            // positive retry count picks the retry queue's length regardless of
                            // isOtherAD, and other-AD slots without retries keep the serial
                            // length.
                            int length = WaterfallCache.serialQueues.get(adSlot.getSlotId()).size();
                            if (adSlot.getRty_cn() > 0) {
                                length = WaterfallCache.retryQueues.get(adSlot.getSlotId()).size();
                            } else if (adSlot.isBidding()) {
                                length = WaterfallCache.biddingQueues.get(adSlot.getSlotId()).size();
                            } else if (adSlot.isHigh()) {
                                length = WaterfallCache.highQueues.get(adSlot.getSlotId()).size();
                            }
                            BLogger.d("UAD_LOG", "等待length=" + length);
                            // Awaits at most length more times and stops early once successes
                            // reach the target. Example: with length 4 and target 3, if the count
                            // reaches 3 after the second await, the loop breaks after two awaits.
                            for (int i = 0; i < length; i++) {
                                BLogger.d("UAD_LOG", "线程obj:" + WaterfallRewardVideoAdBackup.this.hashCode() + " 缓存成功等待第 " + i + "次");
                                cyclicBarrier.await();
                                if (WaterfallCache.successCounts.get(adSlot.getSlotId()) >= reqCount) {
                                    BLogger.d("UAD_LOG", "并发结束");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // Non-wfIsBf slots do not touch successCounts. The task awaits once, then reads the
            // request count.
            if (cyclicBarrier != null) {
                ExecutorService executorService = ExecutorServiceFactory.getThreadPool(adSlot.getSlotId(), adSlot.getReq_count());
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            awaitCount++;
                            BLogger.d("UAD_LOG", "await1瀑布流缓存成功等待ing " + " slotId:" + adSlot.getSlotId() + "awaitCount=" + awaitCount);
                            cyclicBarrier.await();
                            int reqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(adSlot.getSlotId());
                            BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing--> after await " + reqCount);
                            boolean cacheShort = false;
                            // The cache is short when either the primary or the secondary cache
                            // holds a non-null list for the slot with fewer entries than reqCount.
                            // A slot absent from both maps counts as not short, and the task ends
                            // after its single await.
                            if ((WaterfallCache.primaryCaches.size() > 0 && WaterfallCache.primaryCaches.containsKey(adSlot.getSlotId()) && WaterfallCache.primaryCaches.get(adSlot.getSlotId()) !=null && WaterfallCache.primaryCaches.get(adSlot.getSlotId()).size() < reqCount) || (WaterfallCache.secondaryCaches.size() > 0 && WaterfallCache.secondaryCaches.containsKey(adSlot.getSlotId()) && WaterfallCache.secondaryCaches.get(adSlot.getSlotId())!=null && WaterfallCache.secondaryCaches.get(adSlot.getSlotId()).size() < reqCount)) {
                                cacheShort = true;
                            }
                            if (!cacheShort) {
                                return;
                            }
                            // Example: with reqCount 2 and a primary list of 1 entry, the task
                            // awaits two more times with no early exit, each await counting toward
                            // a barrier trip.
                            for (int i = 0; i < reqCount; i++) {
                                BLogger.d("UAD_LOG", "瀑布流缓存成功等待ing " + i + " slotId:" + adSlot.getSlotId());
                                cyclicBarrier.await();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }



    /**
     * Follows the same path as loadAd. Nothing here changes the slot, so the retry queue is used
     * only if rty_cn is already positive on it.
     */
    @Override
    public final void retryLoad(String src) {
        loadAd(src);
    }
}
