/*
 * Looks up a slot's waterfall by slot id in the most recently set AdSetting, then reads one value
 * from it: a layer's unit id, the concurrent flag or the request count. Every lookup goes through
 * getWf, so setAdSetting must run first for any answer other than null, false or 0.
 */
package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.entity.AdSetting;

/**
 * Answers a slot's waterfall settings from the AdSetting that its caller gives. An unknown slot,
 * or no setting yet, gives null, false and 0.
 */
public final class AdxManager {
    /**
     * volatile so a setting stored on one thread is seen by lookups on others; each set replaces
     * the whole tree in one step.
     */
    private volatile AdSetting adSetting;

    public void setAdSetting(AdSetting adSetting) {
        this.adSetting = adSetting;
    }

    /**
     * The unit id of the slot's waterfall entry whose id is the platform.
     */
    public String getAdUnitId(String slotId, String platform) {
        AdSetting.Data.As.Wf wf = getWf(slotId);
        if (wf == null || wf.getSo() == null) {
            return null;
        }
        for (AdSetting.Data.As.Wf.So so : wf.getSo()) {
            // platform must not be null, since equals is called on it; a layer with a null id
            // never matches, and the first matching layer wins.
            if (platform.equals(so.getId())) {
                return so.getSi();
            }
        }
        return null;
    }

    public boolean wfIsBf(String slotId) {
        AdSetting.Data.As.Wf wf = getWf(slotId);
        // Only exactly 1 counts: a bf of 0 or 2, or one missing from the JSON, gives false.
        return wf != null && wf.getBf() == 1;
    }

    public int getWfReqCount(String slotId) {
        AdSetting.Data.As.Wf wf = getWf(slotId);
        return wf == null ? 0 : wf.getRc();
    }

    private AdSetting.Data.As.Wf getWf(String slotId) {
        // Read once into a local so a concurrent setAdSetting cannot swap the settings between the
        // null checks and the loop.
        AdSetting setting = adSetting;
        if (setting == null || setting.getData() == null || setting.getData().getAs() == null) {
            return null;
        }
        for (AdSetting.Data.As as : setting.getData().getAs()) {
            // Slots with a null id are skipped, and if two entries share an id the first in list
            // order wins; a matching slot with no wf still gives null.
            if (as.getId() != null && as.getId().equals(slotId)) {
                return as.getWf();
            }
        }
        return null;
    }
}
