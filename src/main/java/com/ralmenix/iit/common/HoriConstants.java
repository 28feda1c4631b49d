/*
 * Keeps the app's settings as public static fields and mirrors many of them to one
 * SharedPreferences store under fixed string keys. init must hand in the store first, because
 * every save and load method goes through the static sharedPreferences field. loadParams fills the
 * persisted groups from the store, using defaults when a key is absent and using Android system
 * settings for the screensaver timeout and the key tone. Each save method either assigns its
 * parameters to fields or reads the current fields, then writes them in one synchronous commit.
 * Three predicates check whether the values needed for a CE, VDCS or CE SIP connection are all
 * non-blank, and the fields with no key carry runtime state in memory only.
 */
package com.ralmenix.iit.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.ralmenix.iit.utils.AndroidUtils;
import com.ralmenix.iit.utils.CommonUtil;

/**
 * Every member is static, so the whole process shares one copy of each setting. A reader sees
 * whatever the last load or direct assignment left, and a save method persists only the fields it
 * names.
 */
public class HoriConstants {

    public static String PREFS_NAME = "com.ralmenix.iit";
    /**
     * Backs every save and load method. It is null until init runs, so any save or load called
     * before init throws NullPointerException on the edit or get call.
     */
    public static SharedPreferences sharedPreferences;

    /*-------Sip Setting--------*/
    private static String VDCS_PLATFORM_ADDRESS = "VDCS_PLATFORM_ADDRESS";
    /**
     * These strings are the identifiers actually written to the store. If a string's value
     * changes, values saved earlier can no longer be found, and the matching load falls back to
     * its default.
     */
    private static String VDCS_DEDICATED_NUMBER = "VDCS_DEDICATED_NUMBER";
    private static String VDCS_SOFTWARE_NUMBER  = "VDCS_SOFTWARE_NUMBER";

    private static String SPS_SIP_ACCOUNT_USERNAME = "SPS_SIP_ACCOUNT_USERNAME";
    private static String SPS_SIP_ACCOUNT_PASSWROD = "SPS_SIP_ACCOUNT_PASSWROD";
    private static String SPS_USER_DOMAIN		   = "SPS_USER_DOMAIN";
    private static String SPS_SIP_PROXY			   = "SPS_SIP_PROXY";
    private static String SPS_PROXY_PORT		   = "SPS_PROXY_PORT";

    /**
     * Both flags are written by saveSipSetting and read near the end of loadSipSetting, where each
     * field's current value is the fallback.
     */
    private static String HAS_IMS				   = "HAS_IMS";
    private static String HAS_SPS				   = "HAS_SPS";

    /**
     * saveDontDisturbStauts writes this key, and loadSipSetting reads it back with a default of 0.
     */
    public static String	DONT_DISTURB_STATUS 	= "DONT_DISTURB_STATUS";

    /**
     * <pre>
     * true which屏保是否显示
     *<pre>
     */
    public static boolean isScreen = false;

    /**
     * Held in memory only, because no method here saves or loads it; it is the empty string again
     * after every process start.
     */
    public static String softType = "";

    public static final String AD_PATH="ad_path";

    public static final String AD_POSITION="ad_position";
    /*-------Network Setting--------*/
    public static final String NET_CONN_TYPE   = "NET_CONN_TYPE";
    /**
     * saveNetworkSetting writes these keys only when netConnType is 1, but loadNetworkSetting
     * reads every one of them whatever the type is.
     */
    private static final String IP				= "IP";
    /**
     * The key string does not match the constant's name. That string is what sits in the store, so
     * it must stay unchanged for saved gateways to load.
     */
    private static final String GATEWAY			= "GAGEWAY";
    private static final String MASK			= "MASK";
    private static final String DNS1			= "DNS1";
    private static final String DNS2			= "DNS2";
    /**
     * These two keys are written only when netConnType is 2.
     */
    public static final String PPPOE_NAME		= "PPPOE_NAME";
    public static final String PPPOE_PWD		= "PPPOE_PWD";

    /**
     * Chooses what saveNetworkSetting persists: 1 writes the static-address fields, 2 writes the
     * PPPoE fields, and any other value writes only the type. loadNetworkSetting sets it to 3 when
     * nothing is stored.
     */
    public static int		netConnType;
    public static String	ip;
    public static String 	gateway;
    public static String 	mask;
    public static String 	dns1;
    public static String 	dns2;
    public static String	pppoeName;
    public static String	pppoePwd;
    /**
     * Connection state that lives only in memory; no save or load method here reads or writes
     * these two fields.
     */
    public static boolean	pppoeIsConnected	= false;
    public static String	pppoeIp		= "";

    /*-------Media Setting--------*/
    private static final String AUDIO_FORMAT = "audio_format";
    private static final String VIDEO_FORMAT = "video_format";
    private static final String RESOLUTION	 = "resolution";
    private static final String BIT_RATE	 = "bit_rate";
    private static final String IS_AUTO_CAPTURE = "isAutoCapture";
    /**
     * These initial values act as load defaults: loadMediaSetting passes the current audioFormat,
     * videoFormat and resolution as fallbacks, so an empty store leaves them as written here.
     */
    public static String 	audioFormat	= "G.711a";
    public static int		IaudioFormat= 0;
    public static String	videoFormat	= "H.264";
    public static int		IvideoFormat= 0;
    public static String	resolution	= "普通";
    public static int 		Iresolution = 0;
    /**
     * 768 holds only until the first load. loadMediaSetting then replaces it with the stored rate,
     * or with AndroidUtils.getBitRate applied to the position of the loaded resolution.
     */
    public static int 		bitRate		= 768;
    public static boolean	isAutoCapture = true;
    /**
     * 转留言时间
     */
    public static int		trunToMsgTime = 15;
    /**
     * 按键音状态
     */
    public static boolean isKeyTone = false;

    /**
     * saveKeyTone writes this key, including when loadMediaSetting calls it. isKeyTone itself is
     * loaded from the system sound-effects setting, not from this key.
     */
    private static final String KEY_TONE = "KEY_TONE";
    /**
     * Read at the end of loadMediaSetting with a default of 15, the same as the initializer of
     * trunToMsgTime.
     */
    private static final String TURN_MSG_TIME = "turn_msg_time";

    /*-------Hosting--------*/
    private static final String HOSTING_TYPE     = "HOSTING_TYPE";
    private static final String HOSTING_START_TIME 	= "HOSTING_START_TIME";
    private static final String HOSTING_DURATION = "HOSTING_DURATION";
    /**
     * saveHosting writes all three values together. When nothing is stored, loadHosting gives type
     * 0, start time 0 and duration 1000*60*60 = 3,600,000.
     */
    public static int  hosting_type;
    public static long hosting_start_time;
    public static long hosting_duration;

    /*-------Undisturb--------*/
    private static final String UNDISTURB_TYPE        = "UNDISTURB_TYPE";
    private static final String UNDISTURB_START_TIME    = "UNDISTURB_START_TIME";
    private static final String UNDISTURB_DURATION     = "UNDISTURB_DURATION";
    /**
     * Same layout and defaults as the hosting group; saveUndisturb and loadUndisturb are the only
     * methods that touch these three fields.
     */
    public static int  undisturb_type;
    public static long undisturb_start_time;
    public static long undisturb_duration;

    /*-------Screensaver------*/
    private static final String SCREENSAVER_MODEL         = "SCREENSAVER_MODEL";
    /**
     * saveScreenSaverSetting and saveScreenSaverTypeSetting both write SCREENSAVER_MODEL_TYPE, and
     * only the second writes SCREENSAVER_TIME_OUT_TYPE. loadScreensaverSetting reads
     * SCREENSAVER_MODEL and SCREENSAVER_TIME_OUT instead.
     */
    private static final String SCREENSAVER_MODEL_TYPE    = "SCREENSAVER_MODEL_TYPE";
    private static final String SCREENSAVER_TIME_OUT    = "SCREENSAVER_TIME_OUT";
    private static final String SCREENSAVER_TIME_OUT_TYPE = "SCREENSAVER_TIME_OUT_TYPE";
    private static final String PHOTO_SHOW_TIME        = "PHOTO_SHOW_TIME";
    private static final String SCREENSAVER_TIME_BUCKET= "SCREENSAVER_TIME_BUCKET";
    private static final String IMG_SAVE_PATH        = "IMG_SAVE_PATH";

    /**
     * Held in memory only; no method here saves or loads it.
     */
    public static boolean screen_no_photo=true;//用于判断屏保中是否有图片

    /**
     * loadScreensaverSetting overwrites these values. The defaults are a fixed model label, a
     * timeout taken from the store or from the system screen-off timeout, photoShowTime 10, the
     * bucket string "23:00~06:00" and a fixed image folder path.
     */
    public static String    screensaverModle    = "";
    public static int       screensaverTimeout  = 0;//没按键多久进入屏保
    public static int       photoShowTime       = 0;
    public static String    screensaverTimeBucket="";
    public static String    imgSavePath="";

    /*-------Weather------*/
    public static final String CITY_WEATHER = "CITY_WEATHER";
    /**
     * Only saveWeather writes these keys, and no load method in this class reads them back.
     */
    public static final String CITY_NAME    = "CITY_NAME";

    /*-------Contacts-----*/
    public static String voiceName   = "";
    /**
     * Contact details kept in memory only; nothing here persists them.
     */
    public static String voiceNumber = "";
    public static String voiceImage  = "";

    /**
     * Connext Enabler
     */
    public static boolean isCEDownloadSuccess= false;
    /**
     * Download flags kept in memory only, so they are false again after every process start.
     */
    public static boolean isDJConfigDownloaded= false;
    /**
     * loadSipSetting passes these values as fallbacks for HAS_IMS and HAS_SPS, so true applies
     * only when the keys are absent and nothing has changed the fields before the load.
     */
    public static boolean hasIms 	= true;
    public static boolean hasSps		= true;
    public static int	 dontDisturbStauts = 0;
    /*-------CE Login Setting----*/
    //CE Login
    private static final String CE_USERNAME               = "CE_USERNAME";
    private static final String CE_PASSWORD               = "CE_PASSWORD";
    private static final String CE_IS_SAVE_PWD            = "CE_IS_SAVE_PWD";
    private static final String CE_IS_AUTO_LOGIN          = "CE_IS_AUTO_LOGIN";
    /**
     * Several save methods write overlapping subsets of these four fields. saveCELoginSetting
     * writes all four, saveCELogin and saveSipSetting write username and password,
     * saveNewPswordSetting writes the password only, and saveCELoginSettingBox writes the two
     * flags.
     */
    public static  String ce_username                     = "";
    public static  String ce_passwrod                     = "";
    public static  boolean isSavePwd                      = true;
    public static  boolean isAutoLogin                    = true;

    //IsLogin
    public static boolean isLogin = false;
    /**
     * saveCEIsLogin writes isLogin under this key, and loadSipSetting reads it back with a default
     * of false.
     */
    private static final String CE_ISLOGIN                      = "CE_Islogin";

    /*-------CE Setting----*/
    //TR069 Config
    public static String ce_platform_address= "";
    /**
     * These initializers do not all survive a load. loadSipSetting reads manufacturer, OUI and
     * product class with an empty-string default, so they become empty on a fresh store. Hardware
     * and software version use their current values as defaults, so theirs are kept.
     */
    public static String ce_manufactuer     = "Acme Manufacturing";
    public static String ce_oui             = "OUI";
    public static String ce_product_class   = "Imx51_BBG";
    /**
     * Loads as the empty string unless a value is stored, and isCECanConn requires it to be
     * non-blank.
     */
    public static String ce_serial_number   = "";
    public static String ce_hardware_version= "JKD01-500X-RK3066";
    public static String ce_software_version= "P9R_V2.0B001_V_120620";
    //SIP
    public static String ce_sip_account_username    = "";
    /**
     * Persisted by both saveCEConfigByTR069Download and saveSipSetting. isSipServerCanStart checks
     * the first five of these fields, not the two backup fields.
     */
    public static String ce_sip_account_password    = "";
    public static String ce_user_domain             = "";
    public static String ce_sip_proxy               = "";
    public static String ce_proxy_port              = "";
    public static String ce_sip_backup_proxy        = "";
    public static String ce_backup_proxy_port       = "";
    //Platform
    public static String ce_info_portal             = "";
    public static String ce_tel_portal              = "";
    public static String ce_update_server           = "";
    public static String ce_best_portal             = "";
    public static String ce_app_store               = "";
    public static String ce_http_proxy              = "";
    public static String ce_http_proxy_port         = "";
    public static String ce_itv_portal              = "";
    public static String ce_conf_portal             = "";
    public static String ce_ntp_server              = "";

    /**
     * saveSipSetting persists the address and the dedicated number, and both load with non-empty
     * literal defaults. isVDCSCanConn is therefore true on a fresh store unless blank values are
     * saved. vdcs_software_number is neither saved nor loaded here.
     */
    public static String vdcs_platform_address      = "";
    public static String vdcs_dedicated_number      = "";
    public static String vdcs_software_number       = "JKD01-V5000";

    //Talkback
    public static String talkback_serial_number = "";
    //SPS
    public static String sps_sip_account_username   = "";
    /**
     * saveSipSetting persists username, password, domain, proxy and port, and each loads with a
     * non-empty default. The two backup fields below them are neither saved nor loaded here.
     */
    public static String sps_sip_account_password   = "";
    public static String sps_user_domain            = "";
    public static String sps_sip_proxy              = "";
    public static String sps_proxy_port             = "";
    public static String sps_sip_backup_proxy       = "";
    public static String sps_proxy_backup_port      = "";

    //----Connext_Enabler----//
    private static final String CE_MANUFACTURER           = "CE_MANUFACTURER";
    /**
     * Device identity keys. Only saveSipSetting writes them, and loadSipSetting reads them.
     */
    private static final String CE_OUI                    = "CE_OUI";
    private static final String CE_PRODUCT_CLASS          = "CE_PRODUCT_CLASS";
    private static final String CE_SERIAL_NUMBER          = "CE_SERIAL_NUMBER";
    private static final String CE_SOFTWARE_VERSION       = "CE_SOFTWARE_VERSION";
    private static final String CE_HARDWARE_VERSION       = "CE_HARDWARE_VERSION";
    private static final String CE_PLATFORM_ADDRESS       = "CE_PLATFORM_ADDRESS";

    //----SIP Account-------//
    private static final String CE_SIP_ACCOUNT_USERNAME   = "CE_SIP_Account_Username";
    private static final String CE_SIP_ACCOUNT_PASSWROD   = "CE_SIP_Account_Password";
    private static final String CE_USER_DOMAIN            = "CE_User_Domain";
    private static final String CE_SIP_PROXY              = "CE_SIP_Proxy";
    private static final String CE_PROXY_PORT             = "CE_Proxy_Port";
    private static final String CE_SIP_BACKUP_PROXY       = "CE_SIP_Backup_Proxy";
    private static final String CE_BACKUP_PROXY_PORT      = "CE_Backup_Proxy_Port";
    //----Platform-----------//
    private static final String CE_INFO_PORTAL            = "CE_Info_Portal";
    private static final String CE_TEL_PORTAL             = "CE_TEL_Portal";
    private static final String CE_UPDATE_SERVER          = "CE_Update_Server";
    private static final String CE_BEST_PORTAL            = "CE_Best_Portal";
    private static final String CE_APP_STORE              = "CE_App_Store";
    private static final String CE_HTTP_PROXY             = "CE_HTTP_Proxy";
    private static final String CE_HTTP_PROXY_PORT        = "CE_HTTP_Proxy_Port";
    private static final String CE_ITV_PORTAL             = "CE_ITV_Portal";
    private static final String CE_CONF_PORTAL            = "CE_Conf_Portal";
    private static final String CE_NTP_SERVER             = "CE_NTP_Server";

    /**
     * These four values live only in memory. ce_ims_tel_number starts as null, unlike the
     * empty-string starts of the other string fields, so code that reads it must handle null.
     */
    public static boolean ce_sip_permit  = false;

    public static String  ce_ims_tel_number = null;

    public static boolean isCallServiceConn = false;
    public static boolean isSipServiceConn  = false;

    /*---sharedPreferences---*/
    public static void init(SharedPreferences sharedPreferences) {
        // Must run before loadParams or any save. A later call swaps the store for every following
        // read and write, but the fields keep their current values until the next load.
        HoriConstants.sharedPreferences = sharedPreferences;
    }

    /**
     * Loads the persisted groups in a fixed order. Only the media and screensaver loads need the
     * Context, to read system settings. The media load also writes KEY_TONE through saveKeyTone,
     * so this call can change the store. No group's defaults depend on fields loaded by another
     * group.
     */
    public static void loadParams(Context con) {
        loadSipSetting();
        loadMediaSetting(con);
        loadHosting();
        loadUndisturb();
        loadScreensaverSetting(con);
        loadNetworkSetting();
    }

    /*-------------- save操作 ---------------*/
    //保存网络设置
    public static void saveNetworkSetting() {
        Editor editor = sharedPreferences.edit();
        editor.putInt(NET_CONN_TYPE, netConnType);
        // Values for the mode not selected are not cleared. After a switch from static to PPPoE,
        // the old address keys stay in the store, and loadNetworkSetting still reads them into ip,
        // gateway, mask and the DNS fields.
        switch (netConnType) {
            case 1: // static address
                editor.putString(IP, ip);
                editor.putString(GATEWAY, gateway);
                editor.putString(MASK, mask);
                editor.putString(DNS1, dns1);
                editor.putString(DNS2, dns2);
                break;
            case 2: // PPPoE
                editor.putString(PPPOE_NAME, pppoeName);
                editor.putString(PPPOE_PWD, pppoePwd);
                break;
            default:
                break;
        }
        // commit writes synchronously on the calling thread and returns whether it succeeded. That
        // result is ignored here and in every other save method of this class.
        editor.commit();
    }

    //保存屏保设置
    public static void saveScreenSaverSetting() {
        Editor editor = sharedPreferences.edit();
        // The same screensaverModle value goes under two keys, so SCREENSAVER_MODEL_TYPE and
        // SCREENSAVER_MODEL hold equal strings after this call.
        editor.putString(SCREENSAVER_MODEL_TYPE, screensaverModle);
        editor.putString(SCREENSAVER_MODEL, screensaverModle);
        editor.putInt(SCREENSAVER_TIME_OUT, screensaverTimeout);
        editor.putInt(PHOTO_SHOW_TIME, photoShowTime);
        editor.putString(SCREENSAVER_TIME_BUCKET, screensaverTimeBucket);
        editor.putString(IMG_SAVE_PATH, imgSavePath);
        editor.commit();
    }

    public static void saveScreenSaverTypeSetting() {
        Editor editor = sharedPreferences.edit();
        editor.putString(SCREENSAVER_MODEL_TYPE, screensaverModle);
        // Here the timeout goes under SCREENSAVER_TIME_OUT_TYPE, so the SCREENSAVER_TIME_OUT value
        // read by loadScreensaverSetting is left unchanged.
        editor.putInt(SCREENSAVER_TIME_OUT_TYPE, screensaverTimeout);
        editor.commit();
    }

    //保存 audio
    public static void saveAudioFormat(String result) {
        // This saver and the others that take a parameter assign the static field before
        // committing, so the value in memory changes even when commit reports failure.
        audioFormat = result;
        Editor editor = sharedPreferences.edit();
        editor.putString(AUDIO_FORMAT, result);
        editor.commit();
    }

    //保存video format
    public static void saveVideoFormat(String result) {
        videoFormat = result;
        Editor editor = sharedPreferences.edit();
        editor.putString(VIDEO_FORMAT, result);
        editor.commit();
    }

    //保存resolution
    public static void saveResolution(String result) {
        resolution = result;
        Editor editor = sharedPreferences.edit();
        editor.putString(RESOLUTION, result);
        editor.commit();
    }

    //保存bit rate
    public static void saveBitRate(int result) {
        bitRate = result;
        Editor editor = sharedPreferences.edit();
        editor.putInt(BIT_RATE, result);
        editor.commit();
    }

    //保存自动采集
    public static void saveIsAutoCapture(boolean result) {
        isAutoCapture = result;
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AUTO_CAPTURE, result);
        editor.commit();
    }
    //保存转留言时间
    public static void saveTurnMsgTime(int result) {
        trunToMsgTime = result;
        Editor editor = sharedPreferences.edit();
        editor.putInt(TURN_MSG_TIME, result);
        editor.commit();
    }
    //保存按键音
    public static void saveKeyTone(boolean result){
        // loadMediaSetting also calls this after reading the system sound-effects flag, so the
        // stored value always tracks the last successful system read.
        isKeyTone=result;
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_TONE, result);
        editor.commit();
    }

    //保存转接设置
    public static void saveHosting(int type, long start_time, long duration) {
        // The values are stored exactly as given; no range or order check is made on type, start
        // time or duration.
        hosting_type 	= type;
        hosting_start_time   = start_time;
        hosting_duration= duration;
        Editor editor = sharedPreferences.edit();
        editor.putInt(HOSTING_TYPE, type);
        editor.putLong(HOSTING_START_TIME, start_time);
        editor.putLong(HOSTING_DURATION, duration);
        editor.commit();
    }

    //保存免打扰设置
    public static void saveUndisturb(int type, long start_time, long duration) {
        undisturb_type 	= type;
        undisturb_start_time   = start_time;
        undisturb_duration= duration;
        Editor editor = sharedPreferences.edit();
        editor.putInt(UNDISTURB_TYPE, type);
        editor.putLong(UNDISTURB_START_TIME, start_time);
        editor.putLong(UNDISTURB_DURATION, duration);
        editor.commit();
    }
    //保存dontDisturb状态
    public static void saveDontDisturbStauts(int status) {
        // loadSipSetting reads this back, not a separate undisturb loader.
        dontDisturbStauts 	= status;
        Editor editor = sharedPreferences.edit();
        editor.putInt(DONT_DISTURB_STATUS, dontDisturbStauts);
        editor.commit();
    }

    /*---------------CE Setting-----------------*/
    public static void saveCELoginSetting() {
        // Writes whatever the four login fields hold at call time, so callers set ce_username,
        // ce_passwrod, isSavePwd and isAutoLogin before calling.
        Editor editor = sharedPreferences.edit();
        editor.putString(CE_USERNAME, ce_username);
        editor.putString(CE_PASSWORD, ce_passwrod);
        editor.putBoolean(CE_IS_SAVE_PWD, isSavePwd);
        editor.putBoolean(CE_IS_AUTO_LOGIN, isAutoLogin);
        editor.commit();
    }

    public static void saveCELogin() {
        Editor editor = sharedPreferences.edit();
        editor.putString(CE_USERNAME, ce_username);
        editor.putString(CE_PASSWORD, ce_passwrod);
        editor.commit();
    }
    public static void saveNewPswordSetting() {
        Editor editor = sharedPreferences.edit();
        editor.putString(CE_PASSWORD, ce_passwrod);
        editor.commit();
    }

    public static void saveCELoginSettingBox() {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CE_IS_SAVE_PWD, isSavePwd);
        editor.putBoolean(CE_IS_AUTO_LOGIN, isAutoLogin);
        editor.commit();
    }

    /**
     * Persists only the isLogin flag; the credentials are written by the login savers.
     */
    public static void saveCEIsLogin() {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CE_ISLOGIN, isLogin);
        editor.commit();
    }


    /**
     * Writes the seven CE SIP account values and the ten platform values, a subset of
     * saveSipSetting. Login, device identity, VDCS, SPS and HAS_* keys keep their stored values.
     */
    public static void saveCEConfigByTR069Download() {
        Editor editor = sharedPreferences.edit();
        editor.putString(CE_SIP_ACCOUNT_USERNAME, ce_sip_account_username);
        editor.putString(CE_SIP_ACCOUNT_PASSWROD, ce_sip_account_password);
        editor.putString(CE_USER_DOMAIN, ce_user_domain);
        editor.putString(CE_SIP_PROXY, ce_sip_proxy);
        editor.putString(CE_PROXY_PORT, ce_proxy_port);
        editor.putString(CE_SIP_BACKUP_PROXY, ce_sip_backup_proxy);
        editor.putString(CE_BACKUP_PROXY_PORT, ce_backup_proxy_port);

        editor.putString(CE_INFO_PORTAL, ce_info_portal);
        editor.putString(CE_TEL_PORTAL, ce_tel_portal);
        editor.putString(CE_UPDATE_SERVER, ce_update_server);
        editor.putString(CE_BEST_PORTAL, ce_best_portal);
        editor.putString(CE_APP_STORE, ce_app_store);
        editor.putString(CE_HTTP_PROXY, ce_http_proxy);
        editor.putString(CE_HTTP_PROXY_PORT, ce_http_proxy_port);
        editor.putString(CE_ITV_PORTAL, ce_itv_portal);
        editor.putString(CE_CONF_PORTAL, ce_conf_portal);
        editor.putString(CE_NTP_SERVER, ce_ntp_server);

        editor.commit();
    }

    //SipSetting
    public static void saveSipSetting() {
        // Writes every key that loadSipSetting reads except isSavePwd, isAutoLogin, isLogin and
        // dontDisturbStauts, which have their own savers. It does not update any field first, so
        // callers assign the fields beforehand.
        Editor editor = sharedPreferences.edit();
        //----Login---------//
        editor.putString(CE_USERNAME, ce_username);
        editor.putString(CE_PASSWORD, ce_passwrod);
        editor.putString(CE_PLATFORM_ADDRESS, ce_platform_address);
        //----CE------------//
        editor.putString(CE_MANUFACTURER, ce_manufactuer);
        editor.putString(CE_OUI, ce_oui);
        editor.putString(CE_PRODUCT_CLASS, ce_product_class);
        editor.putString(CE_SERIAL_NUMBER, ce_serial_number);
        editor.putString(CE_HARDWARE_VERSION, ce_hardware_version);
        editor.putString(CE_SOFTWARE_VERSION, ce_software_version);
        //----CE-SIP Account----//
        editor.putString(CE_SIP_ACCOUNT_USERNAME, ce_sip_account_username);
        editor.putString(CE_SIP_ACCOUNT_PASSWROD, ce_sip_account_password);
        editor.putString(CE_USER_DOMAIN, ce_user_domain);
        editor.putString(CE_SIP_PROXY, ce_sip_proxy);
        editor.putString(CE_PROXY_PORT, ce_proxy_port);
        editor.putString(CE_SIP_BACKUP_PROXY, ce_sip_backup_proxy);
        editor.putString(CE_BACKUP_PROXY_PORT, ce_backup_proxy_port);
        //-----Platform---------//
        editor.putString(CE_INFO_PORTAL, ce_info_portal);
        editor.putString(CE_TEL_PORTAL, ce_tel_portal);
        editor.putString(CE_UPDATE_SERVER, ce_update_server);
        editor.putString(CE_BEST_PORTAL, ce_best_portal);
        editor.putString(CE_APP_STORE, ce_app_store);
        editor.putString(CE_HTTP_PROXY, ce_http_proxy);
        editor.putString(CE_HTTP_PROXY_PORT, ce_http_proxy_port);
        editor.putString(CE_ITV_PORTAL, ce_itv_portal);
        editor.putString(CE_CONF_PORTAL, ce_conf_portal);
        editor.putString(CE_NTP_SERVER, ce_ntp_server);
        //-----VDCS-------------//
        editor.putString(VDCS_PLATFORM_ADDRESS, vdcs_platform_address);
        editor.putString(VDCS_DEDICATED_NUMBER, vdcs_dedicated_number);
        //-----SPS--------------//
        editor.putString(SPS_SIP_ACCOUNT_USERNAME, sps_sip_account_username);
        editor.putString(SPS_SIP_ACCOUNT_PASSWROD, sps_sip_account_password);
        editor.putString(SPS_USER_DOMAIN, sps_user_domain);
        editor.putString(SPS_SIP_PROXY, sps_sip_proxy);
        editor.putString(SPS_PROXY_PORT, sps_proxy_port);
        //-----HAS_IMS----------//
        editor.putBoolean(HAS_IMS, hasIms);
        editor.putBoolean(HAS_SPS, hasSps);

        editor.commit();
    }

    //保存天气设置
    public static void saveWeather(String city_name, String weather) {
        // The parameters are city then weather and the puts go in the other order. Both are in one
        // edit and one commit, so that order has no effect.
        Editor editor = sharedPreferences.edit();
        editor.putString(CITY_WEATHER, weather);
        editor.putString(CITY_NAME, city_name);
        editor.commit();
    }

    /*------------- load 操作 --------------*/

    //加载网络设置
    public static void loadNetworkSetting() {
        // Absent keys give type 3 and empty strings, and every field is read whatever the type is.
        netConnType    = sharedPreferences.getInt(NET_CONN_TYPE, 3);
        ip             = sharedPreferences.getString(IP, "");
        gateway        = sharedPreferences.getString(GATEWAY, "");
        mask           = sharedPreferences.getString(MASK, "");
        dns1           = sharedPreferences.getString(DNS1, "");
        dns2           = sharedPreferences.getString(DNS2, "");
        pppoeName      = sharedPreferences.getString(PPPOE_NAME, "");
        pppoePwd       = sharedPreferences.getString(PPPOE_PWD, "");
    }

    //加载屏保设置
    public static void loadScreensaverSetting(Context con) {
        // Falls back to a fixed label when no model is stored; the _TYPE key written by the savers
        // is not consulted.
        screensaverModle   = sharedPreferences.getString(SCREENSAVER_MODEL, "屏幕休眠");

        try {
            // The system setting is read only when SCREENSAVER_TIME_OUT is not stored. If
            // SCREEN_OFF_TIMEOUT is then missing, screensaverTimeout keeps its previous value
            // (0 at class load).
            screensaverTimeout = sharedPreferences.contains(SCREENSAVER_TIME_OUT)
                    ? sharedPreferences.getInt(SCREENSAVER_TIME_OUT, 0)
                    : Settings.System.getInt(con.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Without stored values, this gives 10 for the photo show time, the string "23:00~06:00"
        // for the bucket and a fixed folder path for images.
        photoShowTime  = sharedPreferences.getInt(PHOTO_SHOW_TIME, 10);
        screensaverTimeBucket=sharedPreferences.getString(SCREENSAVER_TIME_BUCKET, "23:00~06:00");
        imgSavePath=sharedPreferences.getString(IMG_SAVE_PATH, "system/media/image/wallpaper");

    }

    public static void loadSipSetting() {
        // Credentials default to empty strings, and both checkbox flags default to true.
        ce_username             = sharedPreferences.getString(CE_USERNAME, "");
        ce_passwrod             = sharedPreferences.getString(CE_PASSWORD, "");
        isSavePwd               = sharedPreferences.getBoolean(CE_IS_SAVE_PWD, true);
        isAutoLogin             = sharedPreferences.getBoolean(CE_IS_AUTO_LOGIN, true);
        // The platform address, the VDCS values and the SPS values use non-empty literal defaults.
        // This is why their connection checks can pass on an empty store.
        ce_platform_address     = sharedPreferences.getString(CE_PLATFORM_ADDRESS, "https://203.0.113.1");
        isLogin                 = sharedPreferences.getBoolean(CE_ISLOGIN, false);
        ce_manufactuer          = sharedPreferences.getString(CE_MANUFACTURER, "");
        ce_oui                  = sharedPreferences.getString(CE_OUI, "");
        ce_product_class        = sharedPreferences.getString(CE_PRODUCT_CLASS, "");
        ce_serial_number        = sharedPreferences.getString(CE_SERIAL_NUMBER, "");
        // Passing the current field as the default keeps the class initializer when the key is
        // absent.
        ce_hardware_version     = sharedPreferences.getString(CE_HARDWARE_VERSION, ce_hardware_version);
        ce_software_version     = sharedPreferences.getString(CE_SOFTWARE_VERSION, ce_software_version);
        //-----SIP Account----//
        ce_sip_account_username = sharedPreferences.getString(CE_SIP_ACCOUNT_USERNAME, "");
        ce_sip_account_password = sharedPreferences.getString(CE_SIP_ACCOUNT_PASSWROD, "");
        ce_user_domain          = sharedPreferences.getString(CE_USER_DOMAIN, "");
        ce_sip_proxy            = sharedPreferences.getString(CE_SIP_PROXY, "");
        // Only the primary proxy port has a non-empty default, the standard SIP port 5060; the
        // backup port defaults to empty.
        ce_proxy_port           = sharedPreferences.getString(CE_PROXY_PORT, "5060");
        ce_sip_backup_proxy     = sharedPreferences.getString(CE_SIP_BACKUP_PROXY, "");
        ce_backup_proxy_port    = sharedPreferences.getString(CE_BACKUP_PROXY_PORT, "");
        //-----Platform-------//
        ce_info_portal          = sharedPreferences.getString(CE_INFO_PORTAL, "");
        ce_tel_portal           = sharedPreferences.getString(CE_TEL_PORTAL, "");
        ce_update_server        = sharedPreferences.getString(CE_UPDATE_SERVER, "");
        ce_best_portal          = sharedPreferences.getString(CE_BEST_PORTAL, "");
        ce_app_store            = sharedPreferences.getString(CE_APP_STORE, "");
        ce_http_proxy           = sharedPreferences.getString(CE_HTTP_PROXY, "");
        ce_http_proxy_port      = sharedPreferences.getString(CE_HTTP_PROXY_PORT, "");
        ce_itv_portal           = sharedPreferences.getString(CE_ITV_PORTAL, "");
        ce_conf_portal          = sharedPreferences.getString(CE_CONF_PORTAL, "");
        ce_ntp_server           = sharedPreferences.getString(CE_NTP_SERVER, "");
        //------VDCS--------//
        vdcs_platform_address   = sharedPreferences.getString(VDCS_PLATFORM_ADDRESS, "https://203.0.113.2:8443");
        vdcs_dedicated_number  	= sharedPreferences.getString(VDCS_DEDICATED_NUMBER, "+8600000000000000000");
        //------SPS---------//
        sps_sip_account_username= sharedPreferences.getString(SPS_SIP_ACCOUNT_USERNAME, "+8600000000000000000");
        sps_sip_account_password= sharedPreferences.getString(SPS_SIP_ACCOUNT_PASSWROD, "YOUR_SPS_PASSWORD");
        sps_user_domain			= sharedPreferences.getString(SPS_USER_DOMAIN, "203.0.113.2");
        sps_sip_proxy			= sharedPreferences.getString(SPS_SIP_PROXY, "203.0.113.2");
        sps_proxy_port			= sharedPreferences.getString(SPS_PROXY_PORT, "5060");
        //-----HAS_IMS----------//
        hasIms 				= sharedPreferences.getBoolean(HAS_IMS, hasIms);
        hasSps				= sharedPreferences.getBoolean(HAS_SPS, hasSps);
        //-----DONT_DISTURB_STATUS-------//
        dontDisturbStauts   = sharedPreferences.getInt(DONT_DISTURB_STATUS, 0);
    }

    //加载media设置
    public static void loadMediaSetting(Context con) {
        audioFormat 	= sharedPreferences.getString(AUDIO_FORMAT, audioFormat);
        videoFormat		= sharedPreferences.getString(VIDEO_FORMAT, videoFormat);
        resolution		= sharedPreferences.getString(RESOLUTION, resolution);
        // The bit-rate default depends on the resolution just loaded, so this line must follow the
        // resolution read.
        int currentResolutionPos = AndroidUtils.getResolutionPos(resolution);
        bitRate			= sharedPreferences.getInt(BIT_RATE, AndroidUtils.getBitRate(currentResolutionPos));
        isAutoCapture 	= sharedPreferences.getBoolean(IS_AUTO_CAPTURE, true);

        try {
            // On every load, the system sound-effects flag decides isKeyTone: 1 gives true and any
            // other value gives false, and the result is then saved. If the setting is missing,
            // isKeyTone keeps its previous value and nothing is written.
            isKeyTone= Settings.System.getInt(con.getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED) == 1 ? true : false;
            saveKeyTone(isKeyTone);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }

        trunToMsgTime	= sharedPreferences.getInt(TURN_MSG_TIME, 15);
    }

    //加载呼叫转移设置
    public static void loadHosting() {
        // With no stored duration this is 1000*60*60 = 3,600,000, one hour when counted in
        // milliseconds.
        hosting_type 	  = sharedPreferences.getInt(HOSTING_TYPE, 0);
        hosting_duration = sharedPreferences.getLong(HOSTING_DURATION, 1000 * 60 * 60);
        hosting_start_time   = sharedPreferences.getLong(HOSTING_START_TIME, 0);
    }

    public static void loadUndisturb() {
        // Uses the same defaults as loadHosting: type 0, duration 3,600,000, start time 0.
        undisturb_type 	  = sharedPreferences.getInt(UNDISTURB_TYPE, 0);
        undisturb_duration = sharedPreferences.getLong(UNDISTURB_DURATION, 1000 * 60 * 60);
        undisturb_start_time   = sharedPreferences.getLong(UNDISTURB_START_TIME, 0);
    }

    /*----------- 系统相关方法 ------------*/
    public static boolean isCECanConn() {
        // True only when all four values are non-blank by CommonUtil.isBlank. ce_serial_number
        // loads as empty unless stored, so this stays false on a fresh store until a serial number
        // is set.
        return
                !CommonUtil.isBlank(ce_username) &&
                        !CommonUtil.isBlank(ce_passwrod) &&
                        !CommonUtil.isBlank(ce_platform_address) &&
                        !CommonUtil.isBlank(ce_serial_number);

    }

    public static boolean isVDCSCanConn() {
        // True only when both VDCS values are non-blank. Their load defaults are non-empty, so
        // this holds on a fresh store.
        return
                !CommonUtil.isBlank(vdcs_platform_address) &&
                        !CommonUtil.isBlank(vdcs_dedicated_number);
    }

    public static boolean isSipServerCanStart() {
        // Checks the five primary CE SIP values; the backup proxy and backup port are not
        // required. ce_proxy_port defaults to 5060, but the username, password, domain and proxy
        // default to empty, so this is false until those are downloaded or saved.
        return
                !CommonUtil.isBlank(ce_sip_account_username) &&
                        !CommonUtil.isBlank(ce_sip_account_password) &&
                        !CommonUtil.isBlank(ce_user_domain) &&
                        !CommonUtil.isBlank(ce_sip_proxy) &&
                        !CommonUtil.isBlank(ce_proxy_port);
    }
}
