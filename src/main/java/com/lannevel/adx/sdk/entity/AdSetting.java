/*
 * Holds a tree that a JSON parser fills: AdSetting wraps Data, Data lists slots, each slot has one
 * waterfall, and each waterfall lists its layers. There are no setters, so after parsing the tree
 * is only read, by AdxManager's lookups and through the So entries that WaterfallCache's queues
 * hold. Any level may be null when its key is missing from the JSON, which is why AdxManager
 * checks each one in turn.
 */
package com.lannevel.adx.sdk.entity;

import java.util.List;

/**
 * The server's ad settings, as Gson reads them from JSON: one entry per slot, each with its
 * waterfall and the ordered layers of that waterfall.
 */
public class AdSetting {
    /**
     * Null when the JSON has no data key; AdxManager then answers as it does for an unknown slot.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * May be null or empty, and either makes every slot unknown to AdxManager.
         */
        private List<As> as;

        public List<As> getAs() {
            return as;
        }

        /**
         * One ad slot and its waterfall.
         */
        public static class As {
            private String id;
            private Wf wf;

            public String getId() {
                return id;
            }

            public Wf getWf() {
                return wf;
            }

            /**
             * bf is 1 when the slot's lanes load concurrently; rc is the waterfall request count.
             */
            public static class Wf {
                /**
                 * An int, not a boolean: AdxManager compares it with 1, so any other number reads
                 * as false.
                 */
                private int bf;
                /**
                 * Stays 0 when absent from the JSON, and getWfReqCount passes that 0 on unchanged.
                 */
                private int rc;
                /**
                 * The list order is the order AdxManager scans when it matches a platform, so an
                 * earlier layer wins a tie.
                 */
                private List<So> so;

                public int getBf() {
                    return bf;
                }

                public int getRc() {
                    return rc;
                }

                public List<So> getSo() {
                    return so;
                }

                /**
                 * One waterfall layer: the network id, its unit id (si) and placement id (pi),
                 * position, validity time, slot type, cpm and rpm.
                 */
                public static class So {
                    /**
                     * Compared with the platform string given to getAdUnitId, such as "gdt" or
                     * "ks".
                     */
                    private String id;
                    private String si;
                    private int pos;
                    private long vt;
                    private int st;
                    private double cpm;
                    private String pi;
                    private String rpm;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public int getPos() {
                        return pos;
                    }

                    public long getVt() {
                        return vt;
                    }

                    public int getSt() {
                        return st;
                    }

                    public double getCpm() {
                        return cpm;
                    }

                    public String getPi() {
                        return pi;
                    }

                    public String getRpm() {
                        return rpm;
                    }
                }
            }
        }
    }
}
