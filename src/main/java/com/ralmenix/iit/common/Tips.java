package com.ralmenix.iit.common;

import android.content.Context;
import android.widget.Toast;

public class Tips {
	/**
	   * <p>向用户显示提示信息</p>	
	   * @param mContext 上下文对象
	   * @param tips 提示文字
	   * @param duration 消息显示时间，值为Toast的LENGTH_*常量
	   */
	public static void show( Context mContext, String tips, int duration ) {
	  Toast.makeText( mContext, tips, duration ).show();
	}
}
