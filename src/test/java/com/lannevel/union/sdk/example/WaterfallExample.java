/*
 * Runs all three waterfalls once against the settings JSON, as an app would. It installs the
 * settings in the AdxManager, gives each network an app id and copies every slot's entry list into
 * WaterfallCache.serialQueues. It then starts a reward load, an interstitial loadNext plus a
 * direct loadFallback, and a full-screen loadNext. Results arrive through Printer, which prints
 * each ad or error and counts down a shared latch; the test body pumps the main looper until the
 * latch opens or ten seconds pass.
 */
package com.lannevel.union.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.WaterfallCache;
import com.lannevel.union.sdk.waterfall.WaterfallFullScreenVideoLoader;
import com.lannevel.union.sdk.waterfall.WaterfallInteractionLoader;
import com.lannevel.union.sdk.waterfall.WaterfallRewardVideoAdBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The library's example: the caller's part of each of the three waterfalls, under Robolectric as
 * the Android host. Started by `mvn -B -q test -Dtest=WaterfallExample`; the head entry of each
 * waterfall has an empty unit id, so its network fails and the next layer serves the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallExample {
    /**
     * Slot ids here must match the ids passed to slot() below and the keys put into serialQueues,
     * since the loaders look their entries up by slot id.
     */
    private static final String SETTINGS = "{\"data\":{\"as\":["
            + "{\"id\":\"reward-1\",\"wf\":{\"bf\":0,\"rc\":1,\"so\":["
            + "{\"id\":\"tt\",\"si\":\"\",\"pos\":1,\"vt\":1800,\"cpm\":20.0},"
            + "{\"id\":\"pdd\",\"si\":\"pdd-reward-7\",\"pos\":2,\"vt\":1800,\"cpm\":12.5}]}},"
            + "{\"id\":\"interstitial-1\",\"wf\":{\"bf\":0,\"rc\":1,\"so\":["
            + "{\"id\":\"ks\",\"si\":\"\",\"pos\":1,\"vt\":1800,\"cpm\":9.0},"
            + "{\"id\":\"gdt\",\"si\":\"gdt-interstitial-3\",\"pos\":2,\"vt\":1800,\"cpm\":8.0}]}},"
            + "{\"id\":\"fullscreen-1\",\"wf\":{\"bf\":0,\"rc\":1,\"so\":["
            + "{\"id\":\"gdt\",\"si\":\"\",\"pos\":1,\"vt\":1800,\"cpm\":15.0},"
            + "{\"id\":\"vv\",\"si\":\"vv-fullscreen-5\",\"pos\":2,\"vt\":1800,\"cpm\":11.0}]}}]}}";

    /**
     * Four counts close the run, one for each of the four loads started below; Printer counts an
     * ad and an error alike.
     */
    private final CountDownLatch done = new CountDownLatch(4);

    @Test
    public void run() throws Exception {
        AdSetting setting = new Gson().fromJson(SETTINGS, AdSetting.class);
        AdTool.getAdTool().getAdxManager().setAdSetting(setting);
        for (String platform : new String[]{"tt", "gdt", "ks", "pdd", "vv"}) {
            // Each platform gets the app id platform-app, for example gdt-app, registered before
            // any load starts.
            AdUnionTool.getAdTool().setAppId(platform, platform + "-app");
        }
        for (AdSetting.Data.As as : setting.getData().getAs()) {
            // new Vector copies the list, so loaders that take entries off the queue leave the
            // parsed setting's so list intact.
            WaterfallCache.serialQueues.put(as.getId(), new Vector<>(as.getWf().getSo()));
        }

        new WaterfallRewardVideoAdBackup(slot("reward-1"), new Printer("reward"), false, null).loadAd("example");
        WaterfallInteractionLoader interstitial = new WaterfallInteractionLoader(slot("interstitial-1"),
                WaterfallCache.serialQueues.get("interstitial-1"), new Printer("interstitial"));
        interstitial.loadNext("example");
        // Bypasses the queue: with __sdk__gdt the unit is expected from the AdxManager's gdt entry
        // for interstitial-1, which is gdt-interstitial-3.
        interstitial.loadFallback("__sdk__gdt", "interstitial-1");
        new WaterfallFullScreenVideoLoader(slot("fullscreen-1"), new Printer("full-screen"), false, null).loadNext("example");

        long end = System.currentTimeMillis() + 10000;
        // Waits at most ten seconds and never fails on timeout; between 10 ms waits the main
        // looper is idled so callbacks posted to it run.
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static UnionAdSlot slot(String slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        return slot;
    }

    private final class Printer implements UnionRewardVideoAd.UnionRewardVideoAdListener,
            UnionInteractionAd.UnionInteractionAdListener, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {
        private final String kind;

        Printer(String kind) {
            this.kind = kind;
        }

        private void print(String platform, String unitId, String adId) {
            System.out.println(">>> " + kind + " ad from " + platform + ", unit " + unitId + ": " + adId);
            done.countDown();
        }

        @Override
        public void onRewardVideoAdLoad(UnionRewardVideoAd ad) {
            print(ad.getPlatform(), ad.getUnitId(), ad.getAdId());
        }

        @Override
        public void onInteractionAdLoad(UnionInteractionAd ad) {
            print(ad.getPlatform(), ad.getUnitId(), ad.getAdId());
        }

        @Override
        public void onFullScreenVideoAdLoad(UnionFullScreenVideoAd ad) {
            print(ad.getPlatform(), ad.getUnitId(), ad.getAdId());
        }

        @Override
        public void onError(int code, String message) {
            System.out.println(">>> " + kind + " failed: " + code + " " + message);
            done.countDown();
        }
    }
}
