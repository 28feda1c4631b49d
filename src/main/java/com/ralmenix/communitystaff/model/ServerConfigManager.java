/*
 * Fetches every server configuration through UUMS and replaces the locally stored copy.
 * downloadAllConfigs first posts a sticky downloading event, then asks UUMS for all configs. A
 * reply whose ok() is true is written through saveToDB, while any other reply becomes an exception
 * carrying the server's reason, so the returned task faults. Failures are also passed on to
 * UUMS.REQUEST_FAILED_CONTINUATION.
 */
package com.ralmenix.communitystaff.model;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.db.ServerConfigDAO;
import com.ralmenix.communitystaff.model.bean.DeviceAccount;
import com.ralmenix.communitystaff.model.bean.ServerConfig;
import com.ralmenix.communitystaff.util.ALLEvents;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.AllConfigsResponseJson;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 服务器配置管理器
 */
public class ServerConfigManager {
    public static final String TAG = "ServerConfigManager";
    UUMS mUUMS;

    Context mContext;


    public ServerConfigManager(Context context, UUMS uums) {
        mUUMS = uums;
        mContext = context;
    }


    //-------------------------------------------下载服务器配置----------------------------------------------------


    /**
     * 顺带着，下载pstn电话账户
     */
    public Task<Void> downloadAllConfigs() {
        Log.d(TAG, "下载服务器配置....");
        EventBus.getDefault().postSticky(new ALLEvents.ConfigsDownloading());
        // onSuccess runs only when the request completed without error; a faulted request skips
        // this block and stays faulted.
        Task<Void> task = mUUMS.getAllConfigs().onSuccess(new Continuation<AllConfigsResponseJson, Void>() {
            @Override
            public Void then(Task<AllConfigsResponseJson> task) throws Exception {
                AllConfigsResponseJson json = task.getResult();
                if (json.ok()) {
                    saveToDB(json.getAccounts(), json.getServerConfigs());
                    Log.d(TAG, "下载服务器配置成功！");
                } else {
                    throw new Exception(json.getReason());
                }
                return null;
            }
        });
        // The onSuccess task is returned rather than the continueWith result, so callers still see
        // a failure as a faulted task.
        task.continueWith(UUMS.REQUEST_FAILED_CONTINUATION);

        return task;
    }

    /**
     * 保存服务器配置到数据库
     *
     * @param serverConfigs
     */
    private void saveToDB(List<DeviceAccount> pstn, List<ServerConfig> serverConfigs) {
        ServerConfigDAO serverConfigDAO = ServerConfigDAO.getInstance(mContext);
        // Everything stored is deleted before the new list is saved, so the table ends up holding
        // exactly this download.
        serverConfigDAO.deleteAll();
        serverConfigDAO.save(serverConfigs);
        Log.d(TAG, serverConfigDAO.getServerConfigValue("outerOpenfireIp"));
    }

}
