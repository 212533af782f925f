package com.lanveto.square.constants;

/**
 * Ad networks of the banner chain. FORCE_ADS set to one ID loads only that network; null runs the
 * chain AdMob, Amazon, Fallout.
 */
public class AdsDefinitions {

    public static String FORCE_ADS = null;

    public static class ADMOB {
        public static final String ID = "admob";
        public static final String UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    }

    public static class AMAZON {
        public static final String ID = "amazon";
    }

    public static class FALLOUT {
        public static final String ID = "fallout";
        /**
         * The Fallout banner server. A setting: it points at this machine, where the replacement
         * server of stubs/ answers.
         */
        public static String URL = "http://localhost:8080/banner";
    }
}
