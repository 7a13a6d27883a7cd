/*
 * Loads an interaction slot through a waterfall list given by the caller, one entry per loadNext
 * call. loadNext pops the list head on a pool thread under a class-wide lock, copies its sort,
 * valid time, slot type and cpm into the slot, then posts the platform load to the main thread,
 * passing itself as the loader. loadFallback instead loads at once from a "__sdk__"-prefixed
 * platform name, with the unit id the ADX manager holds for the slot and no loader passed. No
 * barrier is used, and waitForCache, onCached and onError do nothing.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.platform.GdtRewardVideoLoader;
import com.lannevel.union.sdk.platform.KsRewardVideoLoader;
import com.lannevel.union.sdk.platform.SspRewardVideoLoader;
import com.lannevel.union.sdk.platform.TtRewardVideoLoader;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class WaterfallInteractionLoader implements WaterfallLoader {

    
    UnionAdSlot adSlot;
    /**
     * Held by reference, not copied: each loadNext removes the head of the caller's own list.
     */
    List<AdSetting.Data.As.Wf.So> slots;
    
    UnionInteractionAd.UnionInteractionAdListener listener;
    /**
     * Always true, set in the constructor, and passed to every platform loader.
     */
    boolean preload;


    Handler handler;

    public WaterfallInteractionLoader(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> slots,
                                      UnionInteractionAd.UnionInteractionAdListener listener) {

        this.adSlot = adSlot;
        this.listener = listener;
        this.slots = slots;
        this.preload=true;
        this.handler=new Handler(Looper.getMainLooper());

    }


    @Override
    public final void loadNext(final String channelId) {
        if (adSlot == null || listener == null) {
            return;
        }
        // Avoids submitting a task for an empty list; the task checks again under the lock.
        if (slots == null || slots.size() == 0) {
            return;
        }
        BLogger.d("UAD_LOG","插屏瀑布流串行请求列表长度： " + slots.size());
        // The head is taken and removed on a pool thread under a class-wide lock, so two loads on
        // one list never take the same entry, and one that finds it emptied loads nothing. Only
        // the platform load itself is moved to the main thread.
        final ExecutorService threadPool = ExecutorServiceFactory.getThreadPool(6);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {

                final String platform;
                final String unitId;
                synchronized (WaterfallInteractionLoader.class) {
                    if (isEmpty()) {
                        return;
                    }
                    // Fields are read from get(0) before remove(0), which would otherwise shift
                    // the next layer into place.
                    platform = slots.get(0).getId();
                    unitId = slots.get(0).getSi();
                    BLogger.d("UAD_LOG","瀑布流插屏广告位 " + unitId + " 用 " + platform + " 补余");
                    adSlot.setAdCount(1);
                    adSlot.setWf_sort(slots.get(0).getPos() + "");
                    adSlot.setWf_switch("1");
                    adSlot.setValid_time(slots.get(0).getVt());
                    // The slot type copied here decides which tt loader method runs below.
                    adSlot.setSlotType(slots.get(0).getSt());
                    adSlot.setCpm(slots.get(0).getCpm());

                    slots.remove(0);
                }

                if (handler==null){
                    handler=new Handler(Looper.getMainLooper());
                }
                // Only the platform load runs on the main thread; the pick above stays on the pool
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adSlot.setUnitId(unitId);
                        // The tt and ks loads get an empty channel id rather than channelId, and a
                        // tt entry with slot type 1 uses loadForSlotType1; a platform id not
                        // listed here loads nothing.
                        if ("gdt".equals(platform)) {
                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                            GdtRewardVideoLoader.load(adSlot, listener, WaterfallInteractionLoader.this, channelId, preload);
                        } else if ("ssp".equals(platform)) {
                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                            SspRewardVideoLoader.load(adSlot, listener, WaterfallInteractionLoader.this, channelId, preload);
                        } else if ("tt".equals(platform)) {

                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                            if (adSlot.getSlotType()==1){
                                TtRewardVideoLoader.loadForSlotType1(adSlot, listener, WaterfallInteractionLoader.this, "", preload);
                            }else {
                                TtRewardVideoLoader.load(adSlot, listener, WaterfallInteractionLoader.this, "", preload);
                            }

                        } else if ("ks".equals(platform)) {
                            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                            KsRewardVideoLoader.load(adSlot, listener, WaterfallInteractionLoader.this, "", preload);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread. The platform name must carry the "__sdk__" prefix; any other
     * value, null included, is loaded through tt.
     */
    @Override
    public final void loadFallback(final String platform, String slotId) {
        if (adSlot == null || listener == null) {
            return;
        }

        BLogger.d("UAD_LOG","插屏广告位 " + adSlot.getSlotId() + " 用 " + platform + " 补余");

        adSlot.setAdCount(1);

        if ("__sdk__gdt".equals(platform)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            // A null loader is passed, so this load is not tied to this waterfall.
            GdtRewardVideoLoader.load(adSlot, listener,  null, "", true);
        } else if ("__sdk__ks".equals(platform)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            KsRewardVideoLoader.load(adSlot, listener,  null, "", true);
        } else if ("__sdk__ssp".equals(platform)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp"));
            SspRewardVideoLoader.load(adSlot, listener,  null, "", true);
        } else {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            if (adSlot.getSlotType()==1){
                TtRewardVideoLoader.loadForSlotType1(adSlot, listener, null, "", preload);
            }else {
                TtRewardVideoLoader.load(adSlot, listener, null, "", preload);
            }
        }
    }


    /**
     * Cache notifications are ignored here.
     */
    @Override
    public final void onCached(List<String> platforms, UnionRewardVideoAd ad) {


    }

    /**
     * True when adSlot or listener is null, or when the waterfall list is null or empty.
     */
    @Override
    public final boolean isEmpty() {
        if (adSlot == null || listener == null) {
            return true;
        } else if (slots == null || slots.size() == 0) {
            return true;
        }
        return false;
    }


    /**
     * This loader uses no barrier, so there is nothing to wait for.
     */
    @Override
    public final void waitForCache() {

    }

    /**
     * Platform errors are ignored here.
     */
    @Override
    public final void onError(String platform) {

    }
}
