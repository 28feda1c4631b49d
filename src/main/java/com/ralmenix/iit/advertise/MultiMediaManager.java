/*
 * Holds one lazily created MultiMediaManager that getInstance hands out, while its two helpers are
 * static and are called on the class, needing no instance.
 */
package com.ralmenix.iit.advertise;

import com.ralmenix.iit.model.AdvInfo;

import java.util.List;

public class MultiMediaManager {
    private static MultiMediaManager multiMediaManager;

    public static MultiMediaManager getInstance(){
        // The first call creates the shared instance and every later call returns that same
        // object.
        if(multiMediaManager == null){
            multiMediaManager = new MultiMediaManager();
        }
        return multiMediaManager;
    }

    /**
     * 获得广告视屏列表
     * @return 返回视屏列表
     */
    public static List<AdvInfo> getAdvVideoList(){
        return null;
    }

    /**
     * 更新计数器，计数器清零
     */
    public static void countAdvZero(){

    }
}
