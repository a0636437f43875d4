/*
 * Keys and values shared by several screens: the reply status, intent and result keys, age-group
 * labels and the current member fields.
 */
package com.altalor.shiyike.utils;

/**
 * For AGE_RANGES, an ageGroup of 3 reads AGE_RANGES[2], and 0 must be checked before indexing
 * because it has no entry.
 */
public class Constants {

    /** The status text of a successful reply. */
    public static final String trueStr = "true";

    /** Intent key: which screen opened the address picker (int). */
    public static final String FROM = "from";

    /** Intent key of the AddressInfo sent with the address-change broadcast. */
    public static final String ADDRESSINFO = "addressinfo";

    /** Result key of the AddressInfo picked in LocationListActivity. */
    public static final String PARAM_NAME = "bean";

    /** Age groups; Member.ageGroup is a 1-based index into this array, 0 for none. */
    public static final String[] AGE_RANGES = {"18岁以下", "18-24岁", "25-30岁", "31-35岁",
            "36-40岁", "41-50岁", "50岁以上"};

    /**
     * Current member values, also the defaults when reading the member settings.
     */
    public static class MEMBER {
        /**
         * These fields are not final: they start empty and are reassigned while the app runs, so
         * readers always see the latest value.
         */
        public static String VALUE_NAME = "";
        public static String VALUE_PWD = "";
        public static String VALUE_TYPE = "";
        public static String VALUE_EXPIRESIN = "";
        public static String VALUE_TOKEN = "";
        public static String VALUE_AVATAR = "";
    }
}
