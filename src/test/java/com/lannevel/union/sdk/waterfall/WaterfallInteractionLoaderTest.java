/*
 * Tests WaterfallInteractionLoader. loadNext walks the list it was given, removing entries, until
 * one loads or an error reaches the listener. loadFallback bypasses the list and picks the unit
 * and app id by platform.
 */
package com.lannevel.union.sdk.waterfall;

import static com.lannevel.union.sdk.waterfall.Waterfalls.queue;
import static com.lannevel.union.sdk.waterfall.Waterfalls.settings;
import static com.lannevel.union.sdk.waterfall.Waterfalls.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaterfallInteractionLoaderTest {

    @Test
    public void loadNextFailsOverToTheNextLayerUntilTheListRunsOut() throws Exception {
        List<AdSetting.Data.As.Wf.So> layers = queue("{id:'tt',si:''}", "{id:'gdt',si:'G1'}");
        Waterfalls.Recorder recorder = new Waterfalls.Recorder();
        WaterfallInteractionLoader loader = new WaterfallInteractionLoader(slot("i-serial"), layers, recorder);
        loader.loadNext("channel");
        assertEquals("gdt:interaction:G1", recorder.next());
        // The loader works on the caller's list itself, so both the failed tt entry and the served
        // gdt entry are gone from layers.
        assertTrue(layers.isEmpty());
        assertTrue(loader.isEmpty());

        new WaterfallInteractionLoader(slot("i-serial"), queue("{id:'ks',si:''}"), recorder).loadNext("channel");
        // With no entry left to try, the network's 40004 reaches the listener.
        assertEquals("error 40004", recorder.next());
    }

    @Test
    public void loadFallbackTakesTheUnitIdOfTheSlotFromTheAdxManagerAndThePlatformsAppId() throws Exception {
        settings("{data:{as:[{id:'i-fallback',wf:{so:[{id:'ks',si:'K9'},{id:'tt',si:'T9'}]}}]}}");
        Waterfalls.Recorder recorder = new Waterfalls.Recorder();
        AdUnionTool.getAdTool().setAppId("ks", "ks-app");
        AdUnionTool.getAdTool().setAppId("tt", "tt-app");
        UnionAdSlot slot = slot("i-fallback");
        slot.setAppId("gdt-app");
        WaterfallInteractionLoader loader = new WaterfallInteractionLoader(slot, queue(), recorder);
        // __sdk__ks picks ks: the unit K9 comes from the slot's so list in the settings, and the
        // slot's gdt-app is replaced by the app id registered for ks.
        loader.loadFallback("__sdk__ks", "i-fallback");
        assertEquals("ks:interaction:K9", recorder.next());
        assertEquals("ks-app", slot.getAppId());
        // A platform name that matches no entry is expected to fall to tt, with T9 and tt-app.
        loader.loadFallback("__sdk__other", "i-fallback");
        assertEquals("tt:interaction:T9", recorder.next());
        assertEquals("tt-app", slot.getAppId());
        // Slot type 1 turns the fallback into a full-screen request on the same unit.
        slot.setSlotType(1);
        loader.loadFallback("__sdk__other", "i-fallback");
        assertEquals("tt:fullscreen:T9", recorder.next());
    }
}
