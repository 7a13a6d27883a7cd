/*
 * Checks how AdxManager answers slot lookups from settings parsed by Gson. Before any setting,
 * every lookup gives null. Afterwards, getAdUnitId returns the si of the matching slot and
 * platform entry, and wfIsBf and getWfReqCount read the slot's wf. An unknown slot or platform
 * gives null, false or 0.
 */
package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.entity.AdSetting;

import org.junit.Test;

public class AdxManagerTest {

    @Test
    public void answersASlotsWaterfallFromTheSettingsJson() {
        AdxManager manager = new AdxManager();
        assertNull(manager.getAdUnitId("SLOT", "gdt"));
        // OTHER comes first, so lookups must find SLOT by its id; OTHER's bf 0 is what makes
        // wfIsBf false below.
        manager.setAdSetting(new Gson().fromJson("{\"data\":{\"as\":[{\"id\":\"OTHER\",\"wf\":{\"bf\":0,\"rc\":5}},"
                + "{\"id\":\"SLOT\",\"wf\":{\"bf\":1,\"rc\":2,\"so\":[{\"id\":\"gdt\",\"si\":\"UNIT\",\"pos\":1,\"vt\":1800,"
                + "\"st\":0,\"cpm\":12.5,\"pi\":\"PLACEMENT\",\"rpm\":\"3\"},{\"id\":\"ks\",\"si\":\"KS_UNIT\"}]}}]}}", AdSetting.class));

        assertEquals("UNIT", manager.getAdUnitId("SLOT", "gdt"));
        assertEquals("KS_UNIT", manager.getAdUnitId("SLOT", "ks"));
        assertTrue(manager.wfIsBf("SLOT"));
        assertEquals(2, manager.getWfReqCount("SLOT"));

        assertNull(manager.getAdUnitId("SLOT", "tt"));
        assertFalse(manager.wfIsBf("OTHER"));
        assertNull(manager.getAdUnitId("UNKNOWN", "gdt"));
        assertFalse(manager.wfIsBf("UNKNOWN"));
        assertEquals(0, manager.getWfReqCount("UNKNOWN"));
    }
}
