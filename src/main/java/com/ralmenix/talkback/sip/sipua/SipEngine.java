/*
 * Builds and tears down the SIP registrations for the IMS, SPS and CLOUD accounts, keeping one
 * SipSession per account name in a static map that getUa and isOnline read. StartEngine or
 * start(name) builds a profile from HoriConstants, validates it and passes it to setupSipSession.
 * That method resolves the proxy list, wires SipProvider, UserAgent and RegisterAgent into a
 * session, and starts registration. The RegisterAgent then calls back into this class to set the
 * session state or rotate to the next proxy. When no proxy resolves, a ParseProxyTimerTask is kept
 * per name so that start and halt can cancel it.
 */
package com.ralmenix.talkback.sip.sipua;

import android.os.Build;
import android.util.Log;

import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.utils.CommonUtil;
import com.ralmenix.talkback.SipType;
import com.ralmenix.talkback.schedule.LocalTimer;
import com.ralmenix.talkback.schedule.ParseProxyTimerTask;
import com.ralmenix.talkback.utils.Logger;
import com.ralmenix.talkback.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.zoolu.net.IpAddress;
import org.zoolu.net.SocketAddress;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipStack;
import org.zoolu.tools.InnerTimerST;

/**
 * sip引擎,设置所有的IMS/SPS的在线自动重注册和停止
 */
public class SipEngine implements RegisterAgentListener
{
	public static final String TAG = "SipEngine";
	/**
	 * Lazily created by getInstance; the constructor configures the global SipStack, so it must
	 * exist before any session is set up.
	 */
	public static SipEngine instance = null;
	public static final String IMS = SipType.IMS.getName();
	public static final String SPS = SipType.SPS.getName();
	public static final String CLOUD = SipType.CLOUD.getName();

	public static final int UNINITIALIZED = 0;// 未初始化
	public static final int INITIALIZED = 2;// 已经初始化
	
	
	/**
	 * Keyed by profileName; an entry is added only after a proxy resolves, and is removed by
	 * halt(name) or cleared by halt().
	 */
	static ConcurrentHashMap<String, SipSession> sessionMap = new ConcurrentHashMap<String, SipSession>();
	/**
	 * Pending proxy-resolution retries keyed by profileName; kept so a later start or halt can
	 * cancel the retry before it fires.
	 */
	static ConcurrentHashMap<String, ParseProxyTimerTask> parseProxyTimerMap = new ConcurrentHashMap<String, ParseProxyTimerTask>();

	private SipEngine()
	{
		// Global stack settings: UDP only and a 4000 ms retransmission ceiling, shared by every
		// SipProvider created later.
		SipStack.init(null);
		SipStack.debug_level = 0;
		SipStack.max_retransmission_timeout = 4000L;
		SipStack.default_transport_protocols = new String[]
		{ "udp" };

		// install user agent
		String str_useragent = "hori" + "/" + "1.0" + "/" + Build.MODEL;

		// The same "hori/1.0/<device model>" string is sent as both the user-agent and the server
		// header value.
		SipStack.ua_info = str_useragent;
		SipStack.server_info = str_useragent;
	}

	public static SipEngine getInstance()
	{
		if (instance == null)
		{
			instance = new SipEngine();
		}

		return instance;
	}

	/**
	 * Returns null when no session exists for the name, including while a proxy retry is still
	 * pending.
	 */
	public static UserAgent getUa(String name)
	{
		SipSession session = sessionMap.get(name);
		return session != null ? session.userAgent : null;
	}

	/**
	 * 获取连接参数
	 * @param name sip名称
	 * @return 用户连接参数
	 */
	UserAgentProfile getUserAgentProfile(String name)
	{
		// get saved settings profile
		UserAgentProfile user_profile = new UserAgentProfile(null);
		if (IMS.equals(name))
		{
			user_profile.profileId = SipType.IMS.getCode();
			user_profile.profileName = IMS;
			user_profile.profileRemark = SipType.IMS.getRemark();
			user_profile.username = HoriConstants.ce_sip_account_username;
			user_profile.passwd = HoriConstants.ce_sip_account_password;
			user_profile.realm = HoriConstants.ce_user_domain;
			user_profile.outbound_addr = HoriConstants.ce_sip_proxy;
			// A port string that PhoneUtils.isNumeric rejects becomes 0; for example "5060" gives
			// 5060, while "abc" gives 0, which validateProfile then treats as incomplete.
			user_profile.outbound_port = PhoneUtils.isNumeric(HoriConstants.ce_proxy_port) ? Integer.parseInt(HoriConstants.ce_proxy_port) : 0;
			user_profile.backup_outbound_addr = HoriConstants.ce_sip_backup_proxy;
			user_profile.backup_outbound_port = PhoneUtils.isNumeric(HoriConstants.ce_backup_proxy_port) ? Integer.parseInt(HoriConstants.ce_backup_proxy_port) : 0;

			user_profile.realm_orig = user_profile.realm;
			user_profile.from_url = user_profile.username;
			user_profile.localport = 0;
		}
		else if (SPS.equals(name))
		{
			user_profile.profileId = SipType.SPS.getCode();
			user_profile.profileName = SPS;
			user_profile.profileRemark = SipType.SPS.getRemark();
			user_profile.username = HoriConstants.sps_sip_account_username;
			user_profile.passwd = HoriConstants.sps_sip_account_password;
			user_profile.realm = HoriConstants.sps_user_domain;
			user_profile.outbound_addr = HoriConstants.sps_sip_proxy;
			user_profile.outbound_port = PhoneUtils.isNumeric(HoriConstants.sps_proxy_port) ? Integer.parseInt(HoriConstants.sps_proxy_port) : 0;
			user_profile.backup_outbound_addr = HoriConstants.sps_sip_backup_proxy;
			user_profile.backup_outbound_port = PhoneUtils.isNumeric(HoriConstants.sps_proxy_backup_port) ? Integer.parseInt(HoriConstants.sps_proxy_backup_port) : 0;

			user_profile.realm_orig = user_profile.realm;
			user_profile.from_url = user_profile.username;
			user_profile.localport = 0;
		}else if (CLOUD.equals(name))
        {
            user_profile.profileId = SipType.CLOUD.getCode();
            user_profile.profileName = CLOUD;
            user_profile.profileRemark = SipType.CLOUD.getRemark();
            user_profile.username = HoriConstants.sps_sip_account_username;
            user_profile.passwd = HoriConstants.sps_sip_account_password;
            user_profile.realm = HoriConstants.sps_user_domain;
            user_profile.outbound_addr = HoriConstants.sps_sip_proxy;
            user_profile.outbound_port = PhoneUtils.isNumeric(HoriConstants.sps_proxy_port) ? Integer.parseInt(HoriConstants.sps_proxy_port) : 0;
            user_profile.backup_outbound_addr = HoriConstants.sps_sip_backup_proxy;
            user_profile.backup_outbound_port = PhoneUtils.isNumeric(HoriConstants.sps_proxy_backup_port) ? Integer.parseInt(HoriConstants.sps_proxy_backup_port) : 0;

            user_profile.realm_orig = user_profile.realm;
            user_profile.from_url = user_profile.username;
            user_profile.localport = 0;
        }
		// For a name matching none of the three types, the profile comes back with none of these
		// fields set.
		return user_profile;
	}

	/**
	 * 启动所有注册,不会重复注册
	 * 
	 * @return 是否执行了启动
	 */
	public synchronized boolean StartEngine()
	{
		// Once started is true, set by start(name) or by halt(), this method does nothing and
		// returns false.
		if (!started)
		{
			// 已经在运行
			if (sessionMap.size() > 0)
			{
				Logger.i(TAG, "sip引擎已经在运行,未停止?...");
				return false;
			}

			Logger.i("SipEngine", "正在启动sip引擎...");
			// Only IMS and SPS are started here; CLOUD is started only through start(name).
			if (HoriConstants.hasIms&&HoriConstants.ce_sip_permit)
			{
				UserAgentProfile agentProfile = getUserAgentProfile(IMS);
				if (validateProfile(agentProfile))
				{
					setupSipSession(agentProfile);
				}
				else
				{
					Logger.d(TAG, "IMS参数配置不完整");
					showTips("IMS参数配置不完整");
				}
			}
			if (HoriConstants.hasSps)
			{
				UserAgentProfile agentProfile = getUserAgentProfile(SPS);
				if (validateProfile(agentProfile))
				{
					setupSipSession(agentProfile);
				}
				else
				{
					Logger.d(TAG, "SPS参数配置不完整");
					showTips("SPS参数配置不完整");
				}
			}
			Logger.i(TAG, "sip引擎启动完成");
			return true;
		}
		return false;
	}

	/**
	 * 启动独立的sip服务
	 * 
	 * @param name
	 *            sip唯一标识,一般都是name
	 */
	@SuppressWarnings("deprecation")
	public synchronized void start(String name)
	{
		Logger.i(TAG, "正在启动sip引擎" + name);
		// Setting started here also keeps a later StartEngine call from starting anything.
		started = true;

		// Cancels any pending retry first, so that a queued retry cannot set up a second session
		// for the same name.
		ParseProxyTimerTask proxyTimerTask = parseProxyTimerMap.remove(name);
		if (proxyTimerTask != null)
		{
			proxyTimerTask.cancel();
		}

		UserAgentProfile agentProfile = getUserAgentProfile(name);
		SipSession session = sessionMap.get(name);
		if (session != null)
		{
			// An existing session is halted before the new one is built, so each name has at most
			// one live provider and agent.
			halt(name);
		}
		if (validateProfile(agentProfile))
		{
			setupSipSession(agentProfile);
		}
		else
		{
			Logger.d(TAG, agentProfile.profileName + "参数配置不完整");
			showTips(agentProfile.profileName + "参数配置不完整");
		}
	}

	/**
	 * Skips the session entirely when no proxy resolves, and instead schedules a
	 * ParseProxyTimerTask to run after 60000 ms.
	 */
	public void setupSipSession(UserAgentProfile user_profile)
	{
		if (user_profile == null)
		{
			return;
		}
		int sip_port = user_profile.localport;
		ArrayList<ProxySetting> proxyList = new ArrayList<ProxySetting>();
		boolean parseSuccess = false;
		if (!PhoneUtils.isBlank(user_profile.outbound_addr) && user_profile.outbound_port > 0)
		{
			// 解析主用代理服务器
			parseSuccess = PhoneUtils.parseProxyAddress(proxyList, user_profile.outbound_addr, user_profile.outbound_port, false);
		}
		// The backup proxy is resolved only when the primary resolved, so the backup can never be
		// the only proxy in the list.
		if (parseSuccess && !PhoneUtils.isBlank(user_profile.backup_outbound_addr) && user_profile.backup_outbound_port > 0)
		{
			// 解析备用代理服务器
			PhoneUtils.parseProxyAddress(proxyList, user_profile.backup_outbound_addr, user_profile.backup_outbound_port, true);

		}

		ProxySetting proxySetting = null;
		if (proxyList.size() > 0)
		{
			// Index 0 is the first entry parseProxyAddress added; onChangeProxy later moves on
			// from here using CurrentProxyIndex.
			proxySetting = proxyList.get(0);
			if (proxySetting != null)
			{
				Logger.d(TAG, String.format("选用代理服务器[%d][%s][%s:%d]", 0, proxySetting.isBackup ? "备用" : "主用", proxySetting.ip, proxySetting.port));
			}
		}
		if (proxySetting == null)
		{
			Logger.d(TAG, "解析代理服务器失败 for " + user_profile.profileName);
			ParseProxyTimerTask parseProxyTimerTask = new ParseProxyTimerTask(user_profile.profileName);
			LocalTimer.schedule(parseProxyTimerTask, 60000);
			parseProxyTimerMap.put(user_profile.profileName, parseProxyTimerTask);
		}
		else
		{
			// get local ip
			String local_ip = null;
			// An explicit bindLocalAddress takes precedence; otherwise the device's current local
			// IP is used.
			if (user_profile.bindLocalAddress != null)
			{
				local_ip = user_profile.bindLocalAddress;
			}
			else
			{
				local_ip = IpAddress.getLocalIpAddress();
			}
			// create a sip_provider
			SipProvider sip_provider = new SipProvider(local_ip, sip_port, new String[]
			{ "udp" }, local_ip);
			// set out bound proxy
			sip_provider.setOutboundProxy(new SocketAddress(proxySetting.ip, proxySetting.port));

			// init user agent
			UserAgent ua = new UserAgent(sip_provider, user_profile);

			// bind all request to this ua
			RequestProcessor requestProcessor = new RequestProcessor(ua);
			// Incoming requests on this provider are routed to the UserAgent built just above.
			sip_provider.setRequestProcessor(requestProcessor);

			/****** Registration ******/

			// set contact url,包括ip和端口
			user_profile.contact_url = getContactURL(user_profile.username, sip_provider);
			// from中没有域名时补上realm
			if (user_profile.from_url.indexOf("@") < 0)
			{
				user_profile.from_url += "@" + user_profile.realm;
			}

			// create UserAgent, the register agent
			// this agent may be used by different from_url,...
			int agentType = user_profile.profileId;
			String authUser = user_profile.username;
			int expire_time = SipStack.default_expires;

			// 根据不同情况扩展IMS处理
			if (user_profile.realm.indexOf("chinamobile") > -1)
			{
				Logger.d(TAG, "使用中国移动IMS设置:" + user_profile.realm);
				// 处理中国移动
				authUser = user_profile.username.replace("+", "");
				expire_time = 600;
			}
			else
			{
				Logger.d(TAG, "使用中国电信IMS设置:" + user_profile.realm);
			}

			String icsi = null;

			RegisterAgent ra = new RegisterAgent(agentType, sip_provider, user_profile.from_url, user_profile.contact_url, authUser, user_profile.realm, user_profile.passwd, this, user_profile, user_profile.qvalue, icsi, user_profile.pub, expire_time);

			// The same arguments are stored in a RegisterSetting so that onChangeProxy can build a
			// fresh RegisterAgent after halting this one.
			RegisterSetting rs = new RegisterSetting();
			rs.agentType = agentType;
			rs.sip_provider = sip_provider;
			rs.target_url = user_profile.from_url;
			rs.contact_url = user_profile.contact_url;
			rs.username = authUser;
			rs.realm = user_profile.realm;
			rs.passwd = user_profile.passwd;
			rs.listener = this;
			rs.user_profile = user_profile;
			rs.qvalue = user_profile.qvalue;
			rs.icsi = icsi;
			rs.pub = user_profile.pub;
			rs.expire_time = expire_time;

			SipSession session = new SipSession(user_profile);
			session.registerAgent = ra;
			session.sipProvider = sip_provider;
			session.userAgent = ua;
			session.proxyList = proxyList;
			session.registerSetting = rs;
			session.CurrentProxyIndex = 0;
			// The session is placed in the map before register() runs, so the registration
			// callbacks can find it by profileName.
			sessionMap.put(user_profile.profileName, session);

			// start re_registration
			ra.register();
		}
	}

	/**
	 * Takes the user part before any "@" and appends the provider's via address, plus ":port" when
	 * the port is non-zero; "user@x" on port 5060 gives "user@<via>:5060".
	 */
	private String getContactURL(String from, SipProvider sip_provider)
	{
		String username;
		int index = from.indexOf("@");
		username = index != -1 ? from.substring(0, index) : from;
		String host_ip_port = sip_provider.getViaAddress();
		String contact = username + "@" + host_ip_port + (sip_provider.getPort() != 0 ? (":" + sip_provider.getPort()) : "");
		return contact;
	}

	private boolean started = false;// 是否已经启动了sip服务

	/**
	 * 停止所有sip服务,并且停止重注册
	 */
	public synchronized void halt()
	{
		// Leaves started true, so StartEngine returns false until start(name) is used.
		started = true;// 某些情况下不允许启动sip引擎
		Logger.i(TAG, "关闭SIP协议栈");

		for (Iterator<Map.Entry<String, SipSession>> it = sessionMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, SipSession> item = it.next();
			SipSession session = item.getValue();
			if (session != null)
			{
				session.halt();
			}
		}
		
		for (Iterator<Map.Entry<String, ParseProxyTimerTask>> it = parseProxyTimerMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, ParseProxyTimerTask> item = it.next();
			ParseProxyTimerTask parseProxyTimerTask = item.getValue();
			if (parseProxyTimerTask != null)
			{
				parseProxyTimerTask.cancel();
			}
		}
		// Maps are cleared only after every session and task has been stopped, so nothing still
		// live is dropped from them.
		parseProxyTimerMap.clear();
		sessionMap.clear();

		// Stops the shared timers as well, which means any scheduled task on them is dropped.
		LocalTimer.cancel();
		InnerTimerST.canel();
	}

	/**
	 * 停止一个sip协议栈
	 * @param profileName
	 *            sip名称
	 */
	public synchronized void halt(String profileName)
	{
		// Removing the entry first makes isOnline and getUa report nothing for this name even
		// while the halt is in progress.
		SipSession session = sessionMap.remove(profileName);
		if (session != null)
		{
			session.halt();
		}
		ParseProxyTimerTask parseProxyTimerTask = parseProxyTimerMap.remove(profileName);
		if (parseProxyTimerTask != null)
		{
			parseProxyTimerTask.cancel();
		}
	}

	/**
	 * 验证账号配置是否完整，完整返回true
	 * 
	 * @param user_profile 用户连接参数
	 * @return 配置是否完整
	 */
	private boolean validateProfile(UserAgentProfile user_profile)
	{
		boolean result = true;
		// The backup proxy fields are not checked; only the primary address and a positive primary
		// port are required.
		if (CommonUtil.isBlank(user_profile.username) || CommonUtil.isBlank(user_profile.passwd) || CommonUtil.isBlank(user_profile.realm) || CommonUtil.isBlank(user_profile.outbound_addr) || user_profile.outbound_port <= 0)
		{
			result = false;
			Log.d(TAG, "user_profile.username:" + user_profile.username);
			// The actual password is logged only when it is blank; otherwise asterisks are logged.
			Log.d(TAG, "user_profile.passwd:" + (CommonUtil.isBlank(user_profile.passwd) ? user_profile.passwd : "******"));
			Log.d(TAG, "user_profile.realm:" + user_profile.realm);
			Log.d(TAG, "user_profile.outbound_addr:" + user_profile.outbound_addr);
			Log.d(TAG, "user_profile.outbound_port:" + user_profile.outbound_port);
			
			
		}
		return result;
	}

	@Override
	public void onUaRegistrationSuccess(RegisterAgent ra, NameAddress target, NameAddress contact, String result)
	{
		Logger.i(TAG, "注册成功");
		// Session lookup goes by the profile name the agent was built with; a callback that
		// arrives after halt finds no session and is ignored.
		SipSession session = sessionMap.get(ra.user_profile.profileName);
		if (session != null)
		{
			// 上线
			session.setState(1);
		}
	}

	@Override
	public void onMWIUpdate(RegisterAgent ra, boolean vmail, int mcount, String mlist)
	{

	}

	@Override
	public void onUaRegistrationFailure(RegisterAgent ra, NameAddress target, NameAddress contact, String result)
	{
		Logger.e(TAG, "注册失败");
		SipSession session = sessionMap.get(ra.user_profile.profileName);
		if (session != null)
		{
			// 下线
			session.setState(2);
		}
	}

	@SuppressWarnings("unused")
	public void showTips(String s)
	{
	}

	/**
	 * 断网和超时错误
	 */
	@Override
	public boolean onChangeProxy(RegisterAgent ra)
	{
		Logger.i(TAG, "onChangeProxy()");
		boolean result = false;
		SipSession session = sessionMap.get(ra.user_profile.profileName);
		if (session != null)
		{
			if (session.proxyList.size() <= 1)
			{
				result = false;
			}
			else
			{
				// 停止注册
				ra.halt();

				// 更换到下一个地址
				int index = session.CurrentProxyIndex;
				// Wraps around; with three proxies, index 2 goes back to 0.
				index++;
				if (index >= session.proxyList.size())
				{
					index = 0;
				}
				session.CurrentProxyIndex = index;
				ProxySetting proxySetting = session.proxyList.get(index);
				Logger.d(TAG, String.format("切换代理服务器地址[%d][%s][%s:%d]", index, proxySetting.isBackup ? "备用" : "主用", proxySetting.ip, proxySetting.port));
				// rs.sip_provider is this same provider, so the new agent registers through the
				// newly selected outbound proxy.
				session.sipProvider.setOutboundProxy(new SocketAddress(proxySetting.ip, proxySetting.port));

				RegisterSetting rs = session.registerSetting;
				RegisterAgent registerAgent = new RegisterAgent(rs.agentType, rs.sip_provider, rs.target_url, rs.contact_url, rs.username, rs.realm, rs.passwd, this, rs.user_profile, rs.qvalue, rs.icsi, rs.pub, rs.expire_time);
				session.registerAgent = registerAgent;

				// 开启注册心跳
				registerAgent.register();
				result = true;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Only state 1 counts as online; the initial -1 and the offline value 2 both return false.
	 */
	public static boolean isOnline(String name)
	{
		SipSession session = sessionMap.get(name);
		return session != null && session.state == 1;
	}
}
