/*
 * Extracts a bare phone number from SIP-style address text, checks and classifies addresses, and
 * builds proxy server entries. getDisplayPhoneNum trims the output of getRawPhoneNum for display.
 * parseProxyAddress uses isVaildIp to choose its path: a literal IP is added directly, while a
 * domain is resolved on a ParseProxyWorker thread that gets a two-second wait.
 * translatePlatformUrl uses isDomainUrl to decide whether to insert an area prefix into the host.
 * isNumeric relies on isBlank.
 */
package com.ralmenix.talkback.utils;

import com.ralmenix.talkback.sip.sipua.ParseProxyWorker;
import com.ralmenix.talkback.sip.sipua.ProxySetting;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 号码处理类
 * 
 */
public class PhoneUtils {
	public final static String TAG = "PhoneUtils";

	public static String getDisplayPhoneNum(String big_number) {
		String phoneNum = getRawPhoneNum(big_number);
		// The "+86" prefix is removed only from results shorter than 22 characters, e.g.
		// "+8613800138000" becomes "13800138000".
		if (phoneNum.length() < 22)
			phoneNum = phoneNum.replace("+86", "");
		// A 9 to 11 character result that starts with neither "1" nor "0" gets a leading "0", e.g.
		// "2112345678" becomes "02112345678".
		if (phoneNum.length() >= 9 && phoneNum.length() <= 11 && !phoneNum.startsWith("1") && !phoneNum.startsWith("0"))
			phoneNum = "0" + phoneNum;
		return phoneNum;
	}

	/**
	 * 取出真正的号码
	 * 
	 * @param bigNumber
	 *            HLR返回号码
	 * @return 真实的手机号
	 */
	public static String getRawPhoneNum(String bigNumber) {
		Logger.d(TAG, "getRawPhoneNum before:" + bigNumber);
		String smallNumber = "";
		// The pieces are scanned in order. A "<tel:" piece ends the scan at once. A "<sip:" piece
		// sets the result but the scan goes on, and a later piece with neither key resets the
		// result to the whole input, so without a tel piece the last piece decides. Example:
		// "<sip:1001@host;user=phone>" gives "1001".
		String[] splitStrings = bigNumber.split(",");
		int index = -1;
		for (String splitString : splitStrings) {
			String key = "<tel:";
			index = splitString.indexOf(key);
			if (index > -1) {
				// The piece must contain ">" after the key, because substring ends at the first
				// ">" in the piece.
				smallNumber = splitString.substring(splitString.indexOf(key) + key.length(), splitString.indexOf(">"));
				index = smallNumber.indexOf(";");
				if (index > -1) {
					smallNumber = smallNumber.substring(0, index);
				}
				break;
			} else {
				key = "<sip:";
				index = splitString.indexOf(key);
				if (index > -1) {
					smallNumber = splitString.substring(splitString.indexOf(key) + key.length(), splitString.indexOf(">"));
					index = smallNumber.indexOf(";");
					if (index > -1) {
						smallNumber = smallNumber.substring(0, index);
					}
					// For sip addresses the host part after "@" is dropped as well.
					index = smallNumber.indexOf("@");
					if (index > -1) {
						smallNumber = smallNumber.substring(0, index);
					}
				} else {
					smallNumber = bigNumber;
				}
			}
		}
		Logger.d(TAG, "getRawPhoneNum after:" + smallNumber);
		return smallNumber;
	}

	/**
	 * 判断是否是对讲业务
	 * 
	 * @param phoneNumber
	 *            xxx@xxx.xxx.xxx.xxx
	 */
	public static boolean isTalkback(String phoneNumber) {
		// Only a literal "+86" prefix counts; a null argument throws.
		return phoneNumber.startsWith("+86");
	}

	public static boolean isVaildIp(String ip) {
		String patternIp = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
		Pattern p = Pattern.compile(patternIp);
		Matcher m = p.matcher(ip);
		return m.matches();
	}

	public static boolean parseProxyAddress(ArrayList<ProxySetting> list, String address, int port, boolean isBackup) {
		address = address.trim();
		if (isVaildIp(address)) {
			ProxySetting item = new ProxySetting();
			item.ip = address;
			item.port = port;
			item.isBackup = isBackup;
			list.add(item);
			Logger.d(TAG, String.format("添加代理服务器地址[%d][%s][%s:%d]", (list.size() - 1), item.isBackup ? "备用" : "主用", item.ip, item.port));
		} else {
			Logger.d(TAG, "正在解析域名" + address);
			// The latch is handed to the worker. If its count is still above zero after the wait,
			// the call returns false, although any list the worker produced is still appended
			// first.
			final CountDownLatch doneSignal = new CountDownLatch(1);
			// The worker receives the current list size as the index of its first entry.
			ParseProxyWorker thread = new ParseProxyWorker(doneSignal, address, port, isBackup, list.size());
			thread.start();
			try {
				doneSignal.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread.shutdown();
			if (thread.getList() != null) {
				list.addAll(thread.getList());
				Logger.d(TAG, "解析域名成功");
			}
			if (doneSignal.getCount() > 0) {
				Logger.d(TAG, "解析域名失败");
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是否是域名地址
	 */
	public static boolean isDomainUrl(String url) {
		String patternIp = "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
		Pattern p = Pattern.compile(patternIp);
		Matcher m = p.matcher(url);
		return !m.find();
	}

	/**
	 * 根据手机账号转换地址
	 */
	public static String translatePlatformUrl(String account, String url) {
		if (isDomainUrl(url)) {
			if (account.startsWith("0"))
				account = account.substring(1);
			String canton_code = "";
			if (account.startsWith("898"))
				canton_code = "898";
			else
				canton_code = account.substring(0, 2);
			String compareString = url.toLowerCase();
			int position;
			if (compareString.indexOf("www") > -1)
				position = compareString.indexOf("www.") + "www.".length();
			else if (compareString.indexOf("://") > -1)
				position = compareString.indexOf("://") + "://".length();
			else
				position = 0;
			url = url.substring(0, position) + canton_code + "." + url.substring(position);
		}
		return url;
	}

	public static boolean isBlank(String value) {
		// Whitespace-only text counts as blank.
		return value == null || "".equals(value.trim());
	}

	public static boolean isNumeric(String value) {
		if (isBlank(value))
			return false;
		int length = value.length();
		// Walks back from the last character and returns true only when it passes index 0 with
		// every character a digit, e.g. "123" is true and "12a" or " 12" is false.
		do {
			if (--length < 0)
				return true;
		} while (Character.isDigit(value.charAt(length)));
		return false;
	}
}
