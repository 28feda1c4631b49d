/*
 * Resolves one proxy host name on its own thread into ProxySetting entries, one per returned
 * address, each carrying this worker's port and backup flag. Callers share a CountDownLatch among
 * workers, and run counts it down once on success or on UnknownHostException. Awaiting the latch
 * and then calling getList on each worker gathers the results.
 */
package com.ralmenix.talkback.sip.sipua;

import com.ralmenix.talkback.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 解析代理服务器地址，并且将解析到的IP地址添加到代理服务器IP地址列表中
 */
public class ParseProxyWorker extends Thread{
   
	private static final String TAG = "ParseProxyWorker";
	
	private CountDownLatch downLatch;
	
	private CopyOnWriteArrayList<ProxySetting> list = null;
	
	private boolean shutdown = false;
	
	/** 代理服务器地址 */
	private String proxy; 
	
	/** 代理服务器端口 */
	private int port;
	
	/** 是否为备用代理服务器 */
	private boolean isBackup;
	
	/** 添加到代理服务器列表中的序列号 [仅用于日志输出]*/
	private int index;
	
	/**
	 * 解析代理服务器地址[支持的是域名解析]
	 * @param proxy 代理服务器地址
	 * @param isBackup 是否为备用代理服务器
	 */
	public ParseProxyWorker(final CountDownLatch downLatch, String proxy, int port, boolean isBackup, int index){
		this.downLatch = downLatch;
		this.proxy = proxy;
		this.port = port;
		this.isBackup = isBackup;
		this.index = index;
	}
	
	@Override
	public void run() {
		try {
			InetAddress []address = InetAddress.getAllByName(proxy);
			if(!shutdown){
				list = new CopyOnWriteArrayList<ProxySetting>();
				for(int i = 0 ; i < address.length; i++){
					InetAddress addr = address[i];
					ProxySetting p = new ProxySetting();
					p.ip = addr.getHostAddress();
					p.port = this.port;
					p.isBackup = this.isBackup;
					list.add(p);
					// index advances per address, so a worker started at 3 that resolves two
					// addresses logs 3 and 4.
					Logger.d(TAG, String.format("添加代理服务器地址[%d][%s][%s:%d]", index++, p.isBackup ? "备用" : "主用", p.ip, p.port));
				}
			}
			downLatch.countDown();
		} catch (UnknownHostException e) {
			// 解析域名出现异常，那么这里就无须解析域名，结束线程吧
			downLatch.countDown();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Null before run finishes, after an UnknownHostException, or when shutdown was already set
	 * once resolution returned.
	 */
	public CopyOnWriteArrayList<ProxySetting> getList(){
		return list;
	}
	
	/**
	 * 停止当前的线程
	 */
	public void shutdown(){
		this.shutdown = true;
	}
}
