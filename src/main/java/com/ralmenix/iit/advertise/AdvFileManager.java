/*
 * Holds one lazily created AdvFileManager, shared by every caller of getInstance: the first call
 * creates it and later calls return that same object.
 */
package com.ralmenix.iit.advertise;

import android.content.Context;

public class AdvFileManager {
    private static AdvFileManager advFileManager;

    public static AdvFileManager getInstance(){
        // The instance is built on the first call only, not when the class loads.
        if(advFileManager == null){
            advFileManager = new AdvFileManager();
        }
        return advFileManager;
    }

    /**
     * 处理广告更新
     */
    public void advUpdateReq(String adSlotId, String contentId, String priority, String location, Context context){

    }
}
