/*
 * Holds the string constants shared across the app, as one class of public static final fields
 * with no methods. In the shown code, GuestureController passes USER_ACCOUNT to
 * PrefUtils.getString and IS_GESTURE_PWD_ON to PrefUtils.getPersonalBoolean and
 * putPersonalBoolean, so those two strings act as keys into stored preferences. Because entries
 * are found by the exact string, changing a constant's value rather than its name makes existing
 * stored data unreachable under the new key. Several groups pair a field name with a value of a
 * different style, so always go by the quoted value.
 */
package com.ralmenix.communitystaff.constant;

public class PreferenceConstants {

    /**
     * These three values differ from every key below, so a value used as a preferences file name
     * cannot clash with a key string.
     */
    public static final String PREFS_NAME = "SmartMerchant";
    public static final String PREFS_NAME_USER_INFO = "UserInfo";
    public static final String PREFS_NAME_USER_SEX = "Sex";

    public static final String PREFS_KEY_SERVER_ADDRESS = "ServerAddress";
    public static final String PREFS_KEY_SERVER_PORT = "ServerPort";
    public static final String PREFS_KEY_USER_BIRTHDAY = "Birthday";
    public static final String PREFS_KEY_EMAIL = "Email";
    public static final String PREFS_KEY_SHORTCUT = "Shortcut";
    public static final String PREFS_KEY_NICK_NAME = "NickName";
    public static final String PREFS_KEY_USER_NAME = "UserName";

    /**
     * This value is lower case with underscores, unlike most keys here; a stored entry is only
     * found with exactly this spelling.
     */
    public static final String IS_NOTIFY_ON = "is_notify_on";

    public static final String FILESERVER_URL = "fileServerUrl";
    public static final String IMEI = "IMEI";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String PASSWORD = "PASSWORD";
    public static final String NAME = "NAME";
    public static final String IS_REGISTER = "IS_REGISTER";

    public static final String AUTO_LOGIN = "AUTO_LOGIN";
    public static final String SAVE_PASSWORD = "SAVE_PASSWORD";
    public static final String LAST_CHECK_UPDATE_TIME = "LAST_CHECK_UPDATE_TIME";
    public static final String PREFS_KEY_TALK_BACK_LOGIN_ACCOUNT = "talk_back_login_account";

    public static final String TOKEN = "TOKEN";
    public static final String MJID = "MJID";
    public static final String IS_NEW_REGISTER = "IS_NEW_REGISTER";
    public static final String USER_AVATAR_URL = "USER_AVATAR_URL";
    public static final String AVATAR_REFRESH_TIME = "AVATAR_REFRESH_TIME";



    /**
     * 个人信息相关
     */
    public static final String USER_ACCOUNT = "USER_ACCOUNT";
    /**
     * USER_ACCOUNT above is the key GuestureController.init reads with a default of "", and its
     * value scopes the LockPatternUtils it builds.
     */
    public static final String PERSONAL_GENDER = "PERSONAL_GENDER";
    public static final String PERSONAL_NICKNAME = "PERSONAL_NICKNAME";
    public static final String PERSONAL_NAME = "PERSONAL_NAME";
    public static final String PERSONAL_BIRTH = "PERSONAL_BIRTH";

    /**
     * 手势密码相关
     */

    public static final String IS_GESTURE_PWD_ON = "IS_GESTURE_PWD_ON";
    /**
     * IS_GESTURE_PWD_ON above is read and written only through PrefUtils' personal boolean calls
     * in the shown code, with false as the default when nothing is stored.
     */
    public static final String IS_FIRST_SET_GESTURE_PWD = "IS_FIRST_SET_GESTURE_PWD";

    /**
     * These values are distinct strings from PREFS_KEY_SERVER_ADDRESS and PREFS_KEY_SERVER_PORT
     * above, so the two pairs address separate stored entries.
     */
    public static final String PREF_SERVER_ADDRESS = "pref_server_address";
    public static final String PREF_SERVER_PORT = "pref_server_port";
    public static final String HTTP_SERVER = "HTTP_SERVER";
    public static final String HTTP_PORT = "HTTP_PORT";


    /**
     * The port is kept as a String, so any code that needs a number must parse it; for example
     * Integer.parseInt("9099") gives 9099.
     */
    public static final String HTTP_DEFAULT_SERVER = "203.0.113.10";
    public static final String HTTP_DEFAULT_PORT = "9099";

    public static final String HTTP_SCHEME = "HTTP_SCHEME";
    public static final String HTTP_DEFAULT_SCHEME = "http";

    public static final String XMPP_SERVER = "xmpp_server";
    public static final String XMPP_PORT = "xmpp_port";
    /**
     * The value "auto_login" differs from AUTO_LOGIN's "AUTO_LOGIN" only in case, and Java string
     * equality is case-sensitive, so the two keys stay separate.
     */
    public static final String XMPP_AUTO_LOGIN = "auto_login";
    public static final String XMPP_AUTO_RECONNECT = "auto_reconnect";
    public static final String XMPP_DEBUG = "xmpp_debug";
    public static final String XMPP_SSL = "xmpp_ssl";

    public static final String TICKER = "TICKER";
    public static final String WARN_VIBRATION = "warn_vibration";
    public static final String WARN_LED = "warn_led";
    public static final String WARN_RINGTONE = "warn_ringtone";

    public static final String PREF_LOCAL_TIMES = "pref_local_times";

    public static final String USER_PAYMENTS_CREDIT_CARD = "user_payments_credit_card";
    public static final String USER_PAYMENTS_E_BANK = "user_payments_e_bank";
    public static final String USER_PAYMENTS_ONLINE = "user_payments_online";
    public static final String USER_PAYMENTS_DELIVERY = "user_payments_delivery";

    /**对讲平台登入用户名**/
    public static final String TALKBACK_ACCOUNT="outerTalkbackSipAccount";
    /**对讲平台登入密码**/
    public static final String TALKBACK_PASSWROD="outerTalkbackSipPassword";
    /**对讲平台登入使用的IP地址**/
    public static final String TALKBACK_IP="outerTalkbackSipIp";
    /**对讲平台登入使用的端口**/
    public static final String TALKBACK_PORT="outerTalkbackSipPort";
    /**对讲地区**/
    public static final String TALKBACK_DOMAIN="outerTalkbackSipDomain";
    /**登入对讲平台使用的url**/
    public static final String TALKBACK_PLATFORM_URL="outerTalkbackSystemUrl";

    /**
     * These follow the same "outerTalkbackSip" prefix as the TALKBACK_IP and TALKBACK_PORT values
     * above, but are separate strings and so separate entries.
     */
    public static final String TALKBACK_BACKUP_IP="outerTalkbackSipBackUpIp";
    public static final String TALKBACK_BACKUP_PORT="outerTalkbackSipBackUpPort";
}
