/*
 * Holds app-wide constants: millisecond time units, client codes, a fixed time zone, the UUMS
 * server endpoint and a display order for each tag category. The static block below writes those
 * orders into the map shared through Tags when AppConfig is first loaded.
 */
package com.ralmenix.communitystaff;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class AppConfig {
	
	public static final long SECOND_MILLIS = 1000;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * Each unit builds on the one before it, so a day is 24 × 60 × 60 × 1000 = 86,400,000 ms, and
     * changing SECOND_MILLIS rescales all four.
     */
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    
    public static final String SOURCE_CLIENT_CODE = "lxj";
    public static final String SOURCE_CLIENT_NAME = "联享家";
    public static final String CLIENT_CODE = "lxj_w";
    
    /**
     * A fixed UTC+8 offset, so no daylight-saving shift ever applies.
     */
    public static final TimeZone TIMEZONE = TimeZone.getTimeZone("GMT+8");
    
    public static final String UUMS_SERVER_ADDRESS = "http://uums.example";
    public static final int UUMS_SERVER_PORT = 80;
    
    //标签displayOrder的大小
    static {
        // Puts the same three values that the map's own initializer already holds, so after either
        // has run THEME maps to 0, TOPIC to 1 and TYPE to 2.
        Tags.CATEGORY_DISPLAY_ORDERS.put(Tags.CATEGORY_THEME, 0);
        Tags.CATEGORY_DISPLAY_ORDERS.put(Tags.CATEGORY_TOPIC, 1);
        Tags.CATEGORY_DISPLAY_ORDERS.put(Tags.CATEGORY_TYPE, 2);
    }
    
    public static interface Tags {
        public static final String CATEGORY_THEME = "THEME";
        public static final String CATEGORY_TOPIC = "TOPIC";
        public static final String CATEGORY_TYPE = "TYPE";
        
        /**
         * Shared and mutable, so a value changed here at runtime is seen by every reader of the
         * map.
         */
        public static Map<String, Integer> CATEGORY_DISPLAY_ORDERS = new HashMap<String, Integer>() {{
            put(CATEGORY_THEME, 0);
            put(CATEGORY_TOPIC, 1);
            put(CATEGORY_TYPE, 2);
        }};
    }
     

}
