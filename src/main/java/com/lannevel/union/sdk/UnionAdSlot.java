/*
 * A mutable bean with no checks or locking. The caller fills slotId, the flags and the counts; the
 * loaders read slotId, isBidding, unitId and adCount when they request an ad and cache it. The
 * same instance goes through every layer, so each layer's settings overwrite those of the layer
 * before it.
 */
package com.lannevel.union.sdk;

/**
 * One ad request: the caller describes its slot, and each waterfall layer copies its own settings
 * onto it before a network loads it.
 */
public class UnionAdSlot {
    /**
     * The key into the WaterfallCache maps when a loaded ad is cached, so it must be non-null
     * whenever caching is on.
     */
    private String slotId;
    private int rty_cn;
    /**
     * Picks the cache: true puts loaded ads in primaryCaches, false in secondaryCaches.
     */
    private boolean bidding;
    private boolean high;
    private boolean otherAD;
    /**
     * Starts at 1 unless set, unlike the other ints, which start at 0.
     */
    private int req_count = 1;

    private String appId;
    /**
     * Passed as is to the network request and stored on every ad built from that request's reply.
     */
    private String unitId;
    private String placementId;
    /**
     * Sent to the network as the number of ads to ask for; a reply may carry several ad ids, and
     * each one is delivered on its own.
     */
    private int adCount;
    private int slotType;
    private String wf_sort;
    private String wf_switch;
    private long valid_time;
    private double cpm;
    private String rpm;

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public int getRty_cn() {
        return rty_cn;
    }

    public void setRty_cn(int rty_cn) {
        this.rty_cn = rty_cn;
    }

    public boolean isBidding() {
        return bidding;
    }

    public void setBidding(boolean bidding) {
        this.bidding = bidding;
    }

    public boolean isHigh() {
        return high;
    }

    public void setHigh(boolean high) {
        this.high = high;
    }

    public boolean isOtherAD() {
        return otherAD;
    }

    public void setOtherAD(boolean otherAD) {
        this.otherAD = otherAD;
    }

    public int getReq_count() {
        return req_count;
    }

    public void setReq_count(int req_count) {
        this.req_count = req_count;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getSlotType() {
        return slotType;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setWf_sort(String wf_sort) {
        this.wf_sort = wf_sort;
    }

    public void setWf_switch(String wf_switch) {
        this.wf_switch = wf_switch;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public void setCpm(double cpm) {
        this.cpm = cpm;
    }

    public String getRpm() {
        return rpm;
    }

    public void setRpm(String rpm) {
        this.rpm = rpm;
    }
}
