/*
 * Wraps each server call of the app as a Bolts Task. An endpoint method builds a URL from a
 * service context such as /uums, /tsms or /vdcs_hori plus a servlet path, and has UUMSHelper turn
 * its arguments into a JSON body on the calling thread. The body is then posted on a background
 * thread through postJson, and Gson parses the reply into the requested response type. The base
 * address comes from preferences at construction, but an address cached per context by
 * ServerConfigDAO takes precedence. postJson is the one place that handles token errors: it logs
 * in again with the stored user, puts the new token into the request header and posts once more;
 * many endpoints also read the current user from Global.sLoginUser, so a login must come first.
 */
package com.ralmenix.communitystaff.uums;

import android.os.Handler;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.google.common.collect.ImmutableBiMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ServerConfigDAO;
import com.ralmenix.communitystaff.model.bean.MultiSubAccounts;
import com.ralmenix.communitystaff.model.bean.PSTNBean;
import com.ralmenix.communitystaff.model.bean.SendAdviceData;
import com.ralmenix.communitystaff.model.bean.SubAccount;
import com.ralmenix.communitystaff.model.bean.UserInformationBean;
import com.ralmenix.communitystaff.model.bean.personalcenter.BillStatistics;
import com.ralmenix.communitystaff.model.bean.personalcenter.Team;
import com.ralmenix.communitystaff.model.bean.taskcenter.Community;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBill;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintDetails;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintReply;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairDetails;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairsBill;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.util.ALLEvents;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.uums.post.UserInfo;
import com.ralmenix.communitystaff.uums.response.AllConfigsResponseJson;
import com.ralmenix.communitystaff.uums.response.BuildingInfoUnit;
import com.ralmenix.communitystaff.uums.response.CellInfoUnit;
import com.ralmenix.communitystaff.uums.response.FloorInfoUnit;
import com.ralmenix.communitystaff.uums.response.GetLatestSoftwareVersionResponseJson;
import com.ralmenix.communitystaff.uums.response.IsOpenTalkBusinessUnit;
import com.ralmenix.communitystaff.uums.response.ListResponseJson;
import com.ralmenix.communitystaff.uums.response.LoginResponseJson;
import com.ralmenix.communitystaff.uums.response.PicRandomServletUnit;
import com.ralmenix.communitystaff.uums.response.QueryHouseAddrResponseJson;
import com.ralmenix.communitystaff.uums.response.RegionInfoUnit;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ResponseJson;
import com.ralmenix.communitystaff.uums.response.RoomInfoUnit;
import com.ralmenix.communitystaff.uums.response.UnitInfoUnit;
import com.ralmenix.communitystaff.uums.response.UserInfoResponseJson;
import com.ralmenix.communitystaff.uums.response.ViewUserInfoResponseJson;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class UUMS {
	public static final String TAG = "UUMS";

	/**
	 * Result codes the server returns in ResponseJson.getResult(); postJson acts only on
	 * RESULT_TOKEN_ERROR and RESULT_TOKEN_EXPIRE, and RESULT_MAP pairs each code with a readable
	 * text.
	 */
	public static final String RESULT_FORMAT_ERROR = "001";
	public static final String RESULT_TOKEN_ERROR = "002";
	public static final String RESULT_TOKEN_EXPIRE = "003";
	public static final String RESULT_NO_SUCH_METHOD = "004";
	public static final String RESULT_SERVER_ERROR = "005";

	/**
	 * setHttpArguments applies these to the client, replacing the shorter values set in
	 * createHttpClient; refreshToken also waits up to their sum, 40000 ms, for a new login to
	 * finish.
	 */
	public static final int CONNECTION_TIMEOUT = 20000; // millis
	public static final int SO_TIMEOUT = 20000; // millis

	/**
	 * Codes compared with getCodeInt() on a response; in this class only refreshToken checks one,
	 * CODE_SUCCESS. CODE_SUCCESS_BUT_OUTOF_LIMIT and CODE_FAILURE share the value -1, so they
	 * cannot both be case labels in one switch.
	 */
	public static final int CODE_SUCCESS = 0; // 成功
	public static final int CODE_SUCCESS_1 = 1; // 成功
	public static final int CODE_SUCCESS_2 = 2; // 成功
	public static final int CODE_SUCCESS_3 = 3; // 成功
	public static final int CODE_SUCCESS_4 = 4; // 成功
	public static final int CODE_SUCCESS_BUT_OUTOF_LIMIT = -1; //成功但是超出限制
	public static final int CODE_FAILURE = -1; // 失败

	/**
	 * ImmutableBiMap needs unique values as well as unique keys, so adding a text equal to an
	 * existing one makes of() throw when the class loads; inverse() maps a text back to its code.
	 */
	public static final ImmutableBiMap<String, String> RESULT_MAP = ImmutableBiMap.of(RESULT_FORMAT_ERROR,"消息格式错误",RESULT_TOKEN_ERROR,"Token验证错误",RESULT_TOKEN_EXPIRE,"Token过期",RESULT_NO_SUCH_METHOD,"找不到对应的方法",RESULT_SERVER_ERROR,"服务器错误");

	/**
	 * Context used by the constructor to read the stored server address and port.
	 */
	MerchantApp mApp;
	/**
	 * One client shared by all requests; its thread-safe connection manager lets background tasks
	 * post at the same time, up to 10 connections.
	 */
	DefaultHttpClient mHttpClient;
	/**
	 * Builds the JSON request bodies; it is created with a reference back to this instance.
	 */
	UUMSHelper mUUMSHelper;

	String mBaseURL;
	/**
	 * Token for the request header; setToken replaces it, and refreshToken does so from a
	 * background thread during a retry.
	 */
	String mToken = "TOKEN_PLACEHOLDER";

	/**
	 * Final continuation that turns a faulted task into a RequestException event on the default
	 * EventBus. A ResponseException supplies its own message; any other error supplies a fixed
	 * connection-failure text. Cancelled or successful tasks post nothing, and the continuation
	 * always returns null.
	 */
	public static final Continuation<Void, Object> REQUEST_FAILED_CONTINUATION = new Continuation<Void, Object>() {
		@Override
		public Object then(Task<Void> task) throws Exception {
			if (task.isFaulted()) {
				Exception e = task.getError();
				e.printStackTrace();
				String msg = e instanceof ResponseException ? e.getMessage()
						: "连接服务器失败";
				EventBus.getDefault().post(new ALLEvents.RequestException(msg));
			}
			return null;
		}
	};

	/**
	 * Sends what to handler when the request failed or was cancelled, so a screen can end its
	 * progress; the task is handed on unchanged, for REQUEST_FAILED_CONTINUATION.
	 */
	public static Continuation<Void, Task<Void>> failedMessage(final Handler handler, final int what) {
		return new Continuation<Void, Task<Void>>() {
			@Override
			public Task<Void> then(Task<Void> task) throws Exception {
				// Unlike REQUEST_FAILED_CONTINUATION, this also fires when the task was cancelled.
				if (task.isFaulted() || task.isCancelled()) {
					handler.sendEmptyMessage(what);
				}
				return task;
			}
		};
	}

	/**
	 * Order matters: the client must exist before setHttpArguments reads its params, and
	 * setBaseURL runs last with the stored address and port, with port 80 as the default.
	 */
	public UUMS(MerchantApp app) {
		this.mApp = app;
		this.mHttpClient = createHttpClient();
		mUUMSHelper = new UUMSHelper(this);
		setHttpArguments();
		String url = PrefUtils.getString(mApp, "pref_server_address", "http://server.example");
		int port = PrefUtils.getInt(mApp, "pref_server_port", 80);// 80端口
		setBaseURL(url, port);
	}

	/**
	 * Builds an HTTP/1.1 client with a UTF-8 content charset, at most 10 pooled connections, a
	 * 10000 ms wait for a free connection and a 30 KB socket buffer. It registers plain sockets on
	 * port 80 for http and the default SSL factory on port 443 for https. setHttpArguments later
	 * overwrites the 5000 ms connect and 4000 ms read timeouts set here.
	 */
	private DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");// 设置字符编码
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 10);
		// 设置获取连接的最大等待时间
		ConnManagerParams.setTimeout(params, 10000);

		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		// 设置读取超时
		HttpConnectionParams.setSoTimeout(params, 4000);
		// 设置 socket 缓冲区大小
		HttpConnectionParams.setSocketBufferSize(params, 30 * 1024);

		// 设置客户端支持的协议模式
		SchemeRegistry schReg = new SchemeRegistry();
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", sf, 443));

		// 使用线程安全的连接管理来创建HttpClient
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		DefaultHttpClient client = new DefaultHttpClient(conMgr, params);
		return client;
	}

	// 设置连接超时和 Socket 超时
	private void setHttpArguments() {
		// getParams returns the same params object the client was built with, so the 20000 ms
		// timeouts replace the earlier ones for every later request.
		HttpParams httpParams = mHttpClient.getParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		mHttpClient.setParams(httpParams);
	}

	/**
	 * getServerBaseUrl
	 * 例如: mBaseURL + /uums
	 * key: uums_server
	 * @param context
	 * @return
	 */
	private String getServerBaseUrl(String context) {
		// 说明配置表没有同步或者失败
		String key = context.substring(1) + "_server";
		// The key is the context without its leading slash plus _server, so /tsms gives
		// tsms_server. A cached value is returned as is and put straight in front of the method
		// name, so it must end with its own separator.
		String value = ServerConfigDAO.getCachedConfig(key);
		if (value == null) {
			if (!"/uums".equals(context))
				Log.e(TAG, "获取服务器地址失败key:" + key);
			value = mBaseURL + context + "/";
		}
		return value;
	}

	/**
	 * Shortcut for endpoints under the /uums context.
	 */
	private String toURL(String method) {
		return toURL("/uums", method);
	}

	/**
	 * toURL
	 * 例如 服务器地址/uums/servlet/queryAllSubAccount
	 * @param context ../uums ../chims
	 * @param method 方法名
	 * @return
	 */
	private String toURL(String context, String method) {
		String fullUrl = getServerBaseUrl(context) + method.substring(1);
		Log.d(TAG, fullUrl);
		return fullUrl;
	}

	/**
	 * mBaseURL:  url:port
	 * @param url
	 * @param port
	 */
	public void setBaseURL(String url, int port) {
		mBaseURL = url + ":" + port;
	}

	/**
	 * http header token
	 * @param token
	 */
	public void setToken(String token) {
		mToken = token;
	}

	/**
	 * http header token
	 * @return
	 */
	public String getToken() {
		return mToken;
	}

	/**
	 * Exposes the shared client so other code can reuse its connection pool and settings.
	 */
	public DefaultHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * 所有接口请求共调用方法
	 * @param url
	 * @param jsonContent
	 * @return
	 * @throws Exception
	 */
	public String postJson(String url, String jsonContent) throws Exception {
		// Runs synchronously on the caller's thread; in this class it is only called inside
		// background tasks.
		HttpPost httPost = new HttpPost(url);
		StringEntity se = new StringEntity(jsonContent, "UTF-8"); //jsonContent 示例[contentJson]：{"header":{"token":"","clentCode":"2"},"body":{"manageAccount":"account","loginPwd":"1","householdSerial":"1","randomCode":"","housePwd":"1"}}
		httPost.setEntity(se);
		httPost.setHeader("Accept", "application/json");
		httPost.setHeader("Content-type", "application/json");
		// BasicResponseHandler returns the body as a string and throws HttpResponseException for
		// statuses of 300 and above. An HTTP error therefore faults the calling task and never
		// reaches the result-code check.
		ResponseHandler responseHandler = new BasicResponseHandler();
		String response = (String) mHttpClient.execute(httPost, responseHandler);
		// The body is parsed here only as ResponseJson, to read its result code; a body that is
		// not JSON makes Gson throw and faults the task.
		ResponseJson responseJson = new Gson().fromJson(response, ResponseJson.class);
		String result = responseJson.getResult();
		/*
   		如果原来返回结果002,003(token过期提示)
   		返回情况:
   			1.token过期
   			2.token过期重新登录token还是过期
   			3.读取服务器地址错误
	   	*/
		if (RESULT_TOKEN_ERROR.equals(result) || RESULT_TOKEN_EXPIRE.equals(result)) {
			Log.d(TAG, "token过期响应:" + responseJson);
			// Any failure in the retry is swallowed, including refreshToken throwing on a failed
			// or timed-out login, and the original token-error response is returned. The retried
			// response gets no second result check, so a token error on the retry is passed on as
			// it is.
			try {
				//重新获取token
				refreshToken();
				//睡眠加载重新调用方法
				Thread.sleep(1000);
				// The stored body must be a JSON object with a header object. Only the header's
				// token field changes, set to the token just stored; the same HttpPost is then
				// sent again with the new entity.
				JSONObject jcontentObject = new JSONObject(jsonContent);
				//验证token
				JSONObject header = jcontentObject.getJSONObject("header");
				header.put("token", getToken());
				String logContent = jcontentObject.toString();
				StringEntity reSe = new StringEntity(logContent, "UTF-8");
				httPost.setEntity(reSe);
				response = (String) mHttpClient.execute(httPost, responseHandler);
				Log.d(TAG, "reRost:"+ url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns the raw body, taken from the retry when there was one; callers parse it into
		// their own response type.
		return response;
	}

	/**
	 * 刷新token发布失败-->userLogin
	 */
	private void refreshToken() {
		// Blocks the current background thread. It logs in again through userLogin with the stored
		// account and password; userLogin runs on a task of its own, and this thread waits for it.
		// Global.sLoginUser must be set.
		Task<Void> refresh = userLogin(Global.sLoginUser.getAccount(), Global.sLoginUser.getPassword())
				.onSuccess(new Continuation<LoginResponseJson, Void>() {
					@Override
					public Void then(Task<LoginResponseJson> task) throws Exception {
						LoginResponseJson rsp = task.getResult();
						// Only a response with ok() true and code CODE_SUCCESS stores the new
						// token. Any other code, or a response that is not ok, falls through to
						// the throw, which faults the task with the server's reason.
						if (rsp.ok()) {
							switch (rsp.getCodeInt()) {
								case CODE_SUCCESS:
									Log.d(TAG, "刷新token成功");
									setToken(rsp.getToken());
									return null;
								default:
									Log.v(TAG, "刷新token失败");
									break;
							}
						}
						throw new ResponseException(rsp.getReason());
					}
				});
		try {
			// Waits at most CONNECTION_TIMEOUT + SO_TIMEOUT, 40000 ms. A timeout or an
			// interruption becomes a RuntimeException, and an interruption first restores the
			// thread's interrupt flag so callers further up can still see it.
			if (!refresh.waitForCompletion(CONNECTION_TIMEOUT + SO_TIMEOUT, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException("refresh token timeout");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
		// A faulted login, from a network error or from the ResponseException above, is rethrown
		// so postJson gives up the retry.
		if (refresh.isFaulted()) {
			throw new RuntimeException(refresh.getError());
		}
	}
	

	/**
	 * simpleAsyncPost
	 * @param responseClazz 响应类
	 * @param url
	 * @param keyThenValue 键值交替排列
	 * @param <T>
	 * @return
	 */
	public <T> Task<T> simpleAsyncPost(final Class<T> responseClazz,
			final String url, final String... keyThenValue) {
		// The body is built on the calling thread before the task starts. Only the HTTP exchange
		// and the parsing run on the Bolts background executor, where any exception faults the
		// returned task.
		final String jsonContent = mUUMSHelper.toSimplePostJson(keyThenValue);
		Log.d(TAG, url);
		return Task.callInBackground(new Callable<T>() {
			@Override
			public T call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				// Gson maps the reply onto responseClazz; a reply that is not valid JSON fails
				// here and faults the task.
				return new Gson().fromJson(response, responseClazz);
			}
		});
	}

	/**
	 * compoundAsyncPost
	 * @param responseClazz 响应类
	 * @param url
	 * @param keyThenValue 键值交替排列，value可为任意类型
	 * @param <T>
	 * @return
	 */
	private <T> Task<T> compoundAsyncPost(final Class<T> responseClazz,
			final String url, final Object... keyThenValue) {
		// Unlike simpleAsyncPost, values may be any object, such as the int and double arguments
		// of the work-order methods, and this method logs the body where simpleAsyncPost logs the
		// URL.
		final String jsonContent = mUUMSHelper.toPostJson(keyThenValue);
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<T>() {
			@Override
			public T call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				return new Gson().fromJson(response, responseClazz);
			}
		});
	}

	/**
	 * Convenience overload for endpoints whose reply only needs the common ResponseJson fields.
	 */
	public Task<ResponseJson> simpleAsyncPost(String url, String... keyThenValue) {
		return simpleAsyncPost(ResponseJson.class, url, keyThenValue);
	}

	/**
	 * postJson
	 * @param responseClazz 响应类
	 * @param url url
	 * @param bodyObject 实体类
	 * @param <T>
	 * @return
	 */
	private <T> Task<T> asyncPost(final Class<T> responseClazz,
			final String url, T bodyObject) {
		// The request and the reply share the type T: the posted object is serialised whole, and
		// the reply is parsed back into the same class.
		final String jsonContent = mUUMSHelper.transObj2Json(bodyObject);
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<T>() {
			@Override
			public T call() throws Exception {
				String response = postJson(url, jsonContent); //发布
				Log.d(TAG, response);
				return new Gson().fromJson(response, responseClazz); // 转换json数据解析
			}
		});
	}
	
	/**********************UUMS原生接口*********************************************************************
	 * 获取随机数，注册时，第一步
	 * @param phone
	 * @return
	 */
	public Task<ResponseJson> getRandomCode(String phone) {
		// Goes to the same servlet as getRandomCodeForBind, only without the flag field.
		String url = toURL("/servlet/getRandomCodeServlet");
		return simpleAsyncPost(url, "phone", phone);
	}

	/**
	 * 上传商家认证信息
	 * @param name
	 * @param id_num
	 * @param date
	 * @param tel
	 * @param annex_one
	 * @param annex_two
	 * @param annex_three
	 * @return
	 */
	public Task<ResponseJson> uploadBusinessCertifiedInfo(String name,String id_num,String date,String tel,String annex_one,String annex_two,String annex_three){
		// Sent to the /mms context. Several server field names differ from the parameter names:
		// id_num is sent as sfzh, and the three annexes as sfzPositive, withsfz and sfzContrary.
		String url = toURL("/mms", "/servlet/saveBusinessCertifiedInfo"); //"/mms/servlet/saveBusinessCertifiedInfo";
		return simpleAsyncPost(url, "name", name, "sfzh", id_num, "effectiveDate", date, "phone", tel, "sfzPositive", annex_one, "withsfz", annex_two, "sfzContrary", annex_three);
	}
	
	/**
	 * 检测随机数，注册时第二步
	 * @param phone 电话号码
	 * @param randomCode 随机数
	 * @return
	 */
	public Task<ResponseJson> checkRandomCode(String phone, String randomCode) {
		String url = toURL("/servlet/checkRandomCodeServlet");
		return simpleAsyncPost(url, "phone", phone, "randomCode", randomCode);
	}
	
	/**
	 * 找回密码第一步，获取密码
	 * @param phone 电话号码
	 * @param picRandom 图片随机数
	 * @return
	 */
	public Task<ResponseJson> getRandomCodeForPassword(String phone, String picRandom) {
		String url = toURL("/servlet/getRandomCodeForPasswordServlet");
		return simpleAsyncPost(url, "phone", phone, "picRandom", picRandom);
	}
	
	/**
	 * 获取随机图片，打开修改密码时调用
	 * @param phone 电话号码
	 * @return
	 */
	public Task<PicRandomServletUnit> getPicRandomServlet(String phone){
		Class<PicRandomServletUnit> responseClazz = PicRandomServletUnit.class;
		String url = toURL("/servlet/getPicRandomServlet");
		return simpleAsyncPost(responseClazz, url, "phone", phone);
	}
	
	/**
	 * 找回密码第二步,接受新密码
	 * @param phone 电话号码
	 * @param randomCode 随机数，由第一步发送
	 * @return
	 */
	public Task<ResponseJson> findPassword(String phone, String randomCode) {
		String url = toURL("/servlet/findPasswordServlet");
		return simpleAsyncPost(url, "phone", phone, "randomCode", randomCode);
	}

	/**
	 * 用户登录接口
	 * @param account 账号
	 * @param password 密码
	 * @return
	 */
	public Task<LoginResponseJson> userLogin(String account, String password) {
		Class<LoginResponseJson> responseClazz = LoginResponseJson.class;
		// refreshToken also calls this from inside postJson; clientCode is a fixed value.
		String url = toURL("/uums", "/servlet/userLoginServlet"); //"/uums/servlet/userLoginServlet";
		return simpleAsyncPost(responseClazz, url, "account", account, "password", password, "clientCode", "lxj_w");
	}

	public Task<LoginResponseJson> getSellerCertifyStatus() {
		Class<LoginResponseJson> responseClazz = LoginResponseJson.class;
		String url = toURL("/mms", "/servlet/getSellerCertifyStatus"); // /mms/servlet/getSellerCertifyStatus
		// Sends no key/value pairs and parses the reply with the login response class.
		return simpleAsyncPost(responseClazz, url);
	}


	/**
	 * 添加用户接口
	 * @param phone 电话号码
	 * @param password 密码
	 * @param nickName 昵称
	 * @return
	 */
	public Task<ResponseJson> addNewUser(String phone, String password, String nickName) {
		String url = toURL("/servlet/addNewUserServlet");
		return simpleAsyncPost(url, "phone", phone, "password", password, "nickName", nickName);
	}

	/**
	 * 修改密码接口
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public Task<ResponseJson> changePassword(String oldPassword,
			String newPassword) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/servlet/updateUserPasswordServlet");
		return simpleAsyncPost(responseClazz, url, "oldPassword", oldPassword,
				"newPassword", newPassword);
	}

	/**
	 * 获取配置表接口
	 * @return
	 */
	public Task<AllConfigsResponseJson> getAllConfigs() {
		Class<AllConfigsResponseJson> responseClazz = AllConfigsResponseJson.class;
		// Uses the single-argument toURL, so it goes to /uums; getServerBaseUrl logs no error when
		// uums_server is not cached, and the call still works then.
		String url = toURL("/servlet/getAllConfigsServlet");
		return simpleAsyncPost(responseClazz, url);
	}

	/**
	 * 查看用户信息接口
	 * @return
	 */
	public Task<UserInfoResponseJson> searchUserInfo() {
		Class<UserInfoResponseJson> responseClazz = UserInfoResponseJson.class;
		String url = toURL("/servlet/searchUserInfoServlet");
		return simpleAsyncPost(responseClazz, url);
	}

	/**
	 * 查看某个用户信息接口
	 * @param userAccount 当前用户帐号
	 * @return
	 */
	public Task<ViewUserInfoResponseJson> viewUserInfo(String userAccount) {
		Class<ViewUserInfoResponseJson> responseClazz = ViewUserInfoResponseJson.class;
		String url = toURL("/servlet/viewUserInfoServlet");
		return simpleAsyncPost(responseClazz, url, "userAccount", userAccount);
	}

	/**
	 * 修改用户信息接口
	 * @param userInfo 由UserInfo中的变量组成
	 * @return
	 */
	public Task<ResponseJson> updateUserInfo(UserInfo userInfo) {
		final String url = toURL("/servlet/updateUserInfoServlet");
		// Builds the body from the whole UserInfo object rather than from key/value pairs, then
		// follows the same post-and-parse path as simpleAsyncPost.
		final String jsonContent = mUUMSHelper.toPostJson(userInfo);
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<ResponseJson>() {
			@Override
			public ResponseJson call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				return new Gson().fromJson(response, ResponseJson.class);
			}
		});
	}

	/**
	 * 获取较多用户信息
	 */
	public Task<ListResponseJson<UserInformationBean>> getUserInformationByAccounts(final String userAccounts) {
		final String url = toURL("/servlet/searchAllUserInfoServlet");
		// userAccounts travels as one string value, so a list of several accounts must already be
		// encoded inside that string.
		final String jsonContent = mUUMSHelper.toSimplePostJson("userAccount", userAccounts); //{userAccount=["user0","user1","user2","user3","user4","user5","user6","user7"]}
		Log.i(TAG, jsonContent);
		return Task.callInBackground(new Callable<ListResponseJson<UserInformationBean>>() {
			public ListResponseJson<UserInformationBean> call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.i(TAG, response);
				// 涉及到泛型需获取其type
				Type type = new TypeToken<ListResponseJson<UserInformationBean>>() {
				}.getType();
				return new Gson().fromJson(response, type);
			}
		});
	}

	/**
	 * 通过软件的名字获取最新的软件版本
	 * {"header":{"token":"token","clientCode":"3"},"body":{"name":"CCT","version":"2.4.4"}}
	 *
	 */
	public Task<GetLatestSoftwareVersionResponseJson> getLatestVersion(final String softwareName,final String version) {
		final String url = toURL("/chims", "/servlet/csGetLatestSoftwareVersionServlet"); // /chims/servlet/csGetLatestSoftwareVersionServlet
		// Sent to the /chims context, with the software name and the current version.
		final String jsonContent = mUUMSHelper.toSimplePostJson("name", softwareName, "version", version);
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<GetLatestSoftwareVersionResponseJson>() {
			@Override
			public GetLatestSoftwareVersionResponseJson call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				return new Gson().fromJson(response, GetLatestSoftwareVersionResponseJson.class);
			}
		});
	}

	/**
	 * 发送意见反馈
	 * @param sendAdviceData 由SendAdviceData中的变量组成
	 * @return
	 */
	public Task<ResponseJson> sendAdvice(SendAdviceData sendAdviceData) {
		final String url = toURL("/chims", "/servlet/addUserAdivceRsponseServlet"); // /chims/servlet/addUserAdivceRsponseServlet
		// Builds the body from the whole SendAdviceData object and posts it to /chims on a
		// background task.
		final String jsonContent = mUUMSHelper.toPostJson(sendAdviceData);
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<ResponseJson>() {
			@Override
			public ResponseJson call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				return new Gson().fromJson(response, ResponseJson.class);
			}
		});
	}

	/**
	 * 修改手机号码接口
	 * @param phone 需要修改的电话号码
	 * @param password 登陆密码
	 * @return
	 */
	public Task<ResponseJson> changePhone(String phone, String password) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/servlet/changeUserPhoneServlet");
		return simpleAsyncPost(responseClazz, url, "phone", phone, "password", password);
	}

	public Task<IsOpenTalkBusinessUnit> queryIsOpenTalkBusiness(String account) {
		Class<IsOpenTalkBusinessUnit> responseClazz = IsOpenTalkBusinessUnit.class;
		String url = toURL("/vdcs_hori", "/servlet/queryIsOpenTalkBusiness"); // /vdcs_hori/servlet/queryIsOpenTalkBusiness
		// The account is sent under the key manageAccount.
		return simpleAsyncPost(responseClazz, url, "manageAccount", account);
	}

	/************************门口机管理*********************************************************************************************************************/
	/**
	 * 区域查询接口
	 * @param orgSeq 单位口或者园区Seq 例：012015071339415353925 org
	 * @param areaName 小区名称 可为空
	 * @param pageSize 分页执行个数 必填，建议为30
	 * @param pageNum 查询页码 必填，默认为1
	 * @return
	 */
	public Task<CellInfoUnit> queryArea(String orgSeq, String areaName, String pageSize, String pageNum) {
		Class<CellInfoUnit> responseClazz = CellInfoUnit.class;
		String url = toURL("/vdcs_hori", "/servlet/queryArea");
		// All four paging fields travel as strings, and areaName is sent as a key even when the
		// caller has no name to filter by.
		return simpleAsyncPost(responseClazz, url, "orgSeq", orgSeq,"areaName", areaName, "pageSize", pageSize, "pageNum", pageNum);
	}

	/**
	 * 查找区域下所有栋
	 * @param areaSerial 小区详细信息中的详细地址
	 * @return
	 */
	public Task<RegionInfoUnit> queryRegion(String areaSerial) {
		// Each level of the address lookup, from area down to room, takes a serial from the result
		// of the level above it.
		Class<RegionInfoUnit> responseClazz = RegionInfoUnit.class;
		String url = toURL("/vdcs_hori", "/servlet/queryRegion");
		return simpleAsyncPost(responseClazz, url, "areaSerial", areaSerial);
	}

	/**
	 * 查询栋下所有单元号
	 * @param regionSerial 栋详细信息中的详细地址
	 * @return
	 */
	public Task<BuildingInfoUnit> queryBuilding(String regionSerial) {
		Class<BuildingInfoUnit> responseClazz = BuildingInfoUnit.class;
		String url = toURL("/vdcs_hori", "/servlet/queryBuilding");
		return simpleAsyncPost(responseClazz, url, "regionSerial", regionSerial);
	}

	/**
	 * 查询单元下所有层
	 * @param buildingSerial 单元号详细信息中的详细地址
	 * @return
	 */
	public Task<UnitInfoUnit> queryUnit(String buildingSerial) {
		Class<UnitInfoUnit> responseClazz = UnitInfoUnit.class;
		String url = toURL("/vdcs_hori", "/servlet/queryUnit");
		return simpleAsyncPost(responseClazz, url, "buildingSerial", buildingSerial);
	}

	/**
	 * 查询层下所有房间号
	 * @param unitSerial 层详细信息中的详细地址
	 * @return
	 */
	public Task<FloorInfoUnit> queryFloor(String unitSerial) {
		Class<FloorInfoUnit> responseClazz = FloorInfoUnit.class;
		String url = toURL("/vdcs_hori", "/servlet/queryFloor");
		return simpleAsyncPost(responseClazz, url, "unitSerial", unitSerial);
	}

	/**
	 * 查询单元下所有房间
	 * @param floorSerial 层详细信息中的详细地址
	 * @return
	 */
	public Task<RoomInfoUnit> queryRoom(String floorSerial) {
		Class<RoomInfoUnit> responseClazz = RoomInfoUnit.class;
		String url = toURL("/vdcs_hori", "/servlet/queryRoom");
		return simpleAsyncPost(responseClazz, url, "floorSerial", floorSerial);
	}

	/**
	 * 绑定房屋终端时获取随机数接口
	 * @param phone 电话号码
	 * @return
	 */
	public Task<ResponseJson> getRandomCodeForBind(String phone) {
		String url = toURL("/servlet/getRandomCodeServlet");
		// Uses the same servlet as getRandomCode, with one extra field.
		return simpleAsyncPost(url, "phone", phone, "flag", "1");//flag为固定的1
	}

	/**
	 * 绑定房屋终端接口
	 * @param householdSerial 房间详细信息中的详细地址
	 * @param housePwd 钥匙串
	 * @param randomCode 由绑定房屋终端时获取随机数接口返回
	 * @param type 类型
	 * @return
	 */
	public Task<ResponseJson> bindTalkbackSerail(String householdSerial, String housePwd, String randomCode, String type) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/vdcs_hori", "/servlet/buildTerminalConfigure");
		// Account and password are read from Global.sLoginUser on the calling thread. A login must
		// therefore have finished, or the call fails before any task exists; the password is sent
		// as loginPwd.
		String manageAccount = Global.sLoginUser.getAccount();
		String loginPwd = Global.sLoginUser.getPassword();
		return simpleAsyncPost(responseClazz, url, "manageAccount", manageAccount, "loginPwd", loginPwd,
				"householdSerial", householdSerial, "randomCode", randomCode, "housePwd", housePwd, "type", type);
	}

	public Task<QueryHouseAddrResponseJson> queryHouseAddr(String roomSerial) {
		Class<QueryHouseAddrResponseJson> responseClazz = QueryHouseAddrResponseJson.class;
		String url = toURL("/vdcs_hori", "/servlet/queryHouseAddr");
		return simpleAsyncPost(responseClazz, url, "roomSerial", roomSerial);
	}

	/************************副账户管理*********************************************************************************************************************/
	/**
	 * 副账户绑定
	 * @param subAccount 副帐号
	 * @param randomCode 随机码由获取随机码接口得到
	 * @return
	 */
	public Task<ResponseJson> bindSubAccount(String subAccount, String randomCode) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/uums", "/servlet/bindSubAccount");
		// The logged-in user's password is sent as subAccountPwd, and getManageAccount supplies
		// the manager account.
		String subAccountPwd = Global.sLoginUser.getPassword();
		return simpleAsyncPost(responseClazz, url, "manageAccount", getManageAccount(),
				"subAccount", subAccount, "subAccountPwd", subAccountPwd, "randomCode", randomCode);
	}

	/**
	 * 查询所有副账户
	 * @return
	 */
	public Task<ListResponseJson<SubAccount>> queryAllSubAccount() {

		final String url = toURL("/vdcs_hori", "/servlet/queryAllSubAccount"); // /vdcs_hori/servlet/queryAllSubAccount
		final String jsonContent = mUUMSHelper.toSimplePostJson("manageAccount", getManageAccount());
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<ListResponseJson<SubAccount>>() {
			@Override
			public ListResponseJson<SubAccount> call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				// 涉及到泛型需获取其type
				Type type = new TypeToken<ListResponseJson<SubAccount>>() {
				}.getType();
				return new Gson().fromJson(response, type);
			}
		});
	}

	/**
	 * 批量设置副账户允许邀请接口
	 * @param multiSubAccounts
	 * @return
	 */
	public Task<MultiSubAccounts> setAccountAllowCall(MultiSubAccounts multiSubAccounts) {
		// The raw Class lets MultiSubAccounts be both the posted body and the parsed reply type
		// for asyncPost.
		Class responseClazz = MultiSubAccounts.class;
		String url = toURL("/vdcs_hori", "/servlet/setAccountAllowCall");
		return asyncPost(responseClazz, url, multiSubAccounts);
	}

	/**
	 * 副账户解绑
	 * @param subAccount
	 * @return
	 */
	public Task<ResponseJson> unBindSubAccount(String subAccount) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/vdcs_hori", "/servlet/delSubAccount");
		String manageAccount = Global.sLoginUser.getAccount();
		return simpleAsyncPost(responseClazz, url, "manageAccount", manageAccount, "subAccount", subAccount);
	}

	/**
	 * 绑定门口机接口
	 * @param terminalSerial
	 * @param subAccountPwd
	 * @return
	 */
	public Task<ResponseJson> bindHouseTerminal(String terminalSerial, String subAccountPwd) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/vdcs_hori", "/servlet/bindHouseTerminal");
		String manageAccount = Global.sLoginUser.getAccount();
		return simpleAsyncPost(responseClazz, url, "manageAccount", manageAccount,
				"terminalSerial", terminalSerial, "subAccountPwd", subAccountPwd);
	}

	/**
	 * 修改门口机接口
	 * @param account
	 * @param terminalName
	 * @return
	 */
	public Task<ResponseJson> updateHouseTerminalName(String account, String terminalName) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/vdcs_hori", "/servlet/updateHouseTerminalName");
		return simpleAsyncPost(responseClazz, url, "manageAccount", getManageAccount(),
				"account", account, "terminalName", terminalName);
	}

	/**
	 * 指定固话接口是否允许邀请
	 * @param pstn 需要设置的固话
	 * @param isCall 是否允许邀请,-1:表示空状态 0:表示允许 1:表示不允许
	 * @return
	 */
	public Task<ResponseJson> setPstnAllowCall(String pstn, String isCall) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/vdcs_hori", "/servlet/setPstnAllowCall");
		// isCall is passed through unchanged as the isAllowCall string; the parameter docs list
		// its values.
		return simpleAsyncPost(responseClazz, url, "manageAccount",
				getManageAccount(), "pstn", pstn, "isAllowCall", isCall);
	}

	/**
	 * 搜索固话信息
	 */
	public Task<PSTNBean> queryPstnAllowCall() {
		Class<PSTNBean> responseClazz = PSTNBean.class;
		String url = toURL("/vdcs_hori", "/servlet/queryPstnAllowCall");
		return simpleAsyncPost(responseClazz, url, "manageAccount",
				getManageAccount());
	}

	/**
	 * 获取管理员的账号
	 * @return
	 */
	public static String getManageAccount() {
		// Static, so no instance is needed; throws NullPointerException while Global.sLoginUser is
		// null.
		return Global.sLoginUser.getAccount();
	}

	/************************查费管理*********************************************************************************************************************/
	/**
	 * 调用收费的接口
	 * @param year 年 示例2014
	 * @return
	 */
	public Task<ResponseJson> queryALLFeeByYear(String year) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/tsms", "/servlet/queryAllFeeByYear"); // /tsms/servlet/queryAllFeeByYear
		// The year is sent as a string, for example 2014, together with the logged-in account.
		return simpleAsyncPost(responseClazz, url, "userAccount", Global.sLoginUser.getAccount(), "year", year);
	}

	/************************报事管理*********************************************************************************************************************/
	/**
	 * 带条件搜索工单
	 * @param userAccount
	 * @param pageSize
	 * @param pageNum
	 * @param currentState
	 * @param recordStartTime
	 * @param recordEndTime
	 * @param keywords
	 * @param organizationSeq
	 * @return
	 * 1.工单状态（待受理0、受理1、执行2、完成3）
	 * 2.时间日期格式 yyyy-MM-dd HH:mm:ss
	 */
	public Task<ListResponseJson<RepairsBill>> queryWorkerRepairsBills(final String userAccount, final int pageSize, final int pageNum,
	       final String currentState, final String recordStartTime, final String recordEndTime, final String keywords, final String organizationSeq) {
		final String url = toURL("/tsms", "/servlet/queryWorkerRepairsBills"); // /tsms/servlet/queryWorkerRepairsBills
		// Uses the Object-valued builder because pageSize and pageNum are ints; the state, time
		// and keyword filters stay strings.
		final String jsonContent = mUUMSHelper.toPostJson("userAccount", userAccount, "pageSize", pageSize,
				"pageNum", pageNum, "currentState", currentState, "recordStartTime", recordStartTime,
				"recordEndTime", recordEndTime, "keywords", keywords, "organizationSeq", organizationSeq);

		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<ListResponseJson<RepairsBill>>() {
			@Override
			public ListResponseJson<RepairsBill> call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				// 涉及到泛型需获取其type
				Type type = new TypeToken<ListResponseJson<RepairsBill>>() {}.getType();
				return new Gson().fromJson(response, type);
			}
		});
	}

	/**
	 * 获取工单信息
	 * @param id
	 * @return
	 */
	public Task<RepairDetails> queryWorkerRepiarBillsInfo(String id) {
		Class<RepairDetails> responseClazz = RepairDetails.class;
		String url = toURL("/tsms", "/servlet/queryWorkerRepiarBillsInfo"); // /tsms/servlet/queryWorkerRepiarBillsInfo
		return simpleAsyncPost(responseClazz, url, "id", id, "userAccount", getManageAccount());
	}

	/**
	 * 更改工单状态
	 * @param id
	 * @param currentState 服务状态（待受理0、受理1、执行2、完成3，转发4）
	 * @return
	 */
	public Task<ResponseJson> setWorkerRepairBillsCurrentState(String id, int currentState) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/tsms", "/servlet/setWorkerRepairBillsCurrentState"); // /tsms/servlet/setWorkerRepairBillsCurrentState
		// currentState is an int, so this goes through compoundAsyncPost.
		return compoundAsyncPost(responseClazz, url, "id", id, "currentState", currentState);
	}


	public Task<ResponseJson> setFillupState(final String id,final int fillupState,final double fillupPrice,final String fillupRemark) {
		final String url = toURL("/tsms", "/servlet/setFillupState"); // /tsms/servlet/setFillupState
		// Prints all four arguments to standard output on the calling thread before it builds the
		// request.
		System.out.println(id + "," + fillupState + "," + fillupPrice + "," + fillupRemark);
		// Mixes int, double and string values, so compoundAsyncPost is needed.
		return compoundAsyncPost(ResponseJson.class, url, "id", id, "fillupState", fillupState, "fillupPrice", fillupPrice, "fillupRemark", fillupRemark);
	}

	/************************投诉管理*********************************************************************************************************************/
	/**
	 * 搜索投诉工单
	 * @param userAccount 管理员帐号
	 * @param pageSize 每页查询页
	 * @param pageNum 查询页
	 * @param currentState 服务状态（待受理0、受理1、执行2、完成3，转发4）
	 * @param recordStartTime 起始时间（2014年12月1日: 2014-12-1 00:00:00）
	 * @param recordEndTime 结束时间（2014年12月1日，若为结束时间则为: 2014-12-1 23:59:59）
	 * @param replyState 回复状态，0为不点亮，1是点亮
	 * @param keywords 关键字
	 * @param organizationSeq 组织机构Seq
	 * @return
	 * @description 时间日期格式 yyyy-MM-dd HH:mm:ss
	 */
	public Task<ListResponseJson<ComplaintBill>> queryWorkerComplaintBills(final String userAccount,final int pageSize,final int pageNum, final String currentState, final String recordStartTime,
			   final String recordEndTime, final String replyState,final String keywords, final String organizationSeq) {
		// {"header":{"token":"","clentCode":"2"},"body":{"userAccount":"1","pageSize":30,"pageNum":1,"currentState":"", "recordStartTime":"","recordEndTime":"","replyState":"","keywords":"","organizationSeq":""}}
		final String url = toURL("/tsms", "/servlet/queryWorkerComplaintBills"); // /tsms/servlet/queryWorkerComplaintBills
		// As with repair bills, the int paging values need the Object-valued builder; replyState
		// is added to the same filters.
		final String jsonContent = mUUMSHelper.toPostJson("userAccount", userAccount, "pageSize", pageSize, "pageNum", pageNum, "currentState", currentState,
				"recordStartTime", recordStartTime, "recordEndTime", recordEndTime, "replyState", replyState, "keywords", keywords, "organizationSeq", organizationSeq);
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<ListResponseJson<ComplaintBill>>() {
			@Override
			public ListResponseJson<ComplaintBill> call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				// 涉及到泛型需获取其type
				Type type = new TypeToken<ListResponseJson<ComplaintBill>>() {
				}.getType();
				return new Gson().fromJson(response, type);
			}
		});
	}

	/**
	 * 获取投诉工单
	 * @param id 投诉工单Id
	 * @return
	 */
	public Task<ComplaintDetails> queryWorkerComplaintBillsInfo(String id) {
		Class<ComplaintDetails> responseClazz = ComplaintDetails.class;
		String url = toURL("/tsms", "/servlet/queryWorkerComplaintBillsInfo"); // /tsms/servlet/queryWorkerComplaintBillsInfo
		return simpleAsyncPost(responseClazz, url, "id", id, "userAccount", getManageAccount());
	}

	/**
	 * 增加投诉工单回复
	 * @param complaintReply
	 * @return
	 */
	public Task<ComplaintReply> addWorkerComplaintReply(ComplaintReply complaintReply) {
	    Class responseClazz = ComplaintReply.class;
	    String url = toURL("/tsms", "/servlet/addWorkerComplaintReply"); // /tsms/servlet/addWorkerComplaintReply
	    // Same pattern as setAccountAllowCall: the reply is parsed back into ComplaintReply.
	    return asyncPost(responseClazz, url, complaintReply);
    }

	/**
	 * 改变该投诉的服务状态
	 * @param id 工单Id
	 * @param currentState 服务状态（待受理0、受理1、执行2、完成3，转发4）
	 * @return
	 */
	public Task<ResponseJson> setWorkerComplaintBillsCurrentState(String id, int currentState) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/tsms", "/servlet/setWorkerComplaintBillsCurrentState"); // /tsms/servlet/setWorkerComplaintBillsCurrentState
		return compoundAsyncPost(responseClazz, url, "id", id, "currentState", currentState);
	}

	/************************派工管理*********************************************************************************************************************/
	/**
	 * 查询可以派遣的人
	 * @param serviceTypeId
	 * @return
	 */
	public Task<ListResponseJson<Worker>> queryDistributePeople(String serviceTypeId) {
		final String url = toURL("/tsms", "/servlet/queryDistributePeople"); // /tsms/servlet/queryDistributePeople
		// Sends the manager account under the key account, not userAccount as most /tsms calls
		// here do.
		final String jsonContent = mUUMSHelper.toPostJson("account", getManageAccount(), "serviceTypeId", serviceTypeId);

		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<ListResponseJson<Worker>>() {
			@Override
			public ListResponseJson<Worker> call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				// 涉及到泛型需获取其type
				Type type = new TypeToken<ListResponseJson<Worker>>() {
				}.getType();
				return new Gson().fromJson(response, type);
			}
		});
	}

	/**
	 * 派工
	 * @param peopleId
	 * @param billId
	 * @param billCategory 工单类型（1是报事，2是投诉）
	 * @return
	 */
	public Task<ResponseJson> distributePeople(String peopleId, String billId, int billCategory) {
        Class<ResponseJson> responseClazz = ResponseJson.class;
		String url = toURL("/tsms", "/servlet/distributePeople"); // /tsms/servlet/distributePeople
		// billCategory is an int, 1 for a repair report and 2 for a complaint, so
		// compoundAsyncPost is used.
		return compoundAsyncPost(responseClazz, url, "userAccount", getManageAccount(), "peopleId", peopleId, "billId", billId, "billCategory", billCategory);
	}

	/************************月报类*********************************************************************************************************************/
	/**
	 * 查找维修工所管理的小区
	 * @return
	 */
	public Task<ListResponseJson<Community>> queryWorkerAreas() {
		final String url = toURL("/tsms", "/servlet/queryWorkerAreas"); // /tsms/servlet/queryWorkerAreas
		// Sends only the logged-in account; the reply is parsed as a list of Community.
		final String jsonContent = mUUMSHelper.toPostJson("userAccount", getManageAccount());
		Log.d(TAG, jsonContent);
		return Task.callInBackground(new Callable<ListResponseJson<Community>>() {
			@Override
			public ListResponseJson<Community> call() throws Exception {
				String response = postJson(url, jsonContent);
				Log.d(TAG, response);
				// 涉及到泛型需获取其type
				Type type = new TypeToken<ListResponseJson<Community>>() {
				}.getType();
				return new Gson().fromJson(response, type);
			}
		});
	}

	/**
	 * 获取帐目信息
	 * @param organizationSeq 服务小区SEQ
	 * @param billType 工单类型（1是报事，2是投诉）
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return
	 */
	public Task<BillStatistics> queryWorkerDataCount(String organizationSeq,String billType, String startTime,String endTime) {
		Class<BillStatistics> responseClazz = BillStatistics.class;
		String url = toURL("/tsms", "/servlet/queryWorkerDataCount"); // /tsms/servlet/queryWorkerDataCount
		// Every filter is a string here, so the plain simpleAsyncPost path is enough.
		return simpleAsyncPost(responseClazz, url, "userAccount", getManageAccount(), "organizationSeq", organizationSeq, "billType", billType, "startTime", startTime, "endTime", endTime);
	}

	/************************人事管理*********************************************************************************************************************/
	/**
	 * 获取所关联的工作人员
	 * @param organizationSeq 组织架构SEQ
	 * @return
	 */
	public Task<Team> queryWorkPeoples(String organizationSeq) {
		Class<Team> responseClazz = Team.class;
		String url = toURL("/tsms", "/servlet/queryWorkPeoples"); // /tsms/servlet/queryWorkPeoples
		return simpleAsyncPost(responseClazz, url, "userAccount", getManageAccount(), "organizationSeq", organizationSeq);
	}

	/**
	 * 添加员工
	 * @param name 员工名
	 * @param sex 员工性别
	 * @param phone 员工电话
	 * @param organizationSeq
	 * @param serviceTypeId
	 * @param url
	 * @return
	 */
	public Task<ResponseJson> addWorkPeople(String name, String sex, String phone,String organizationSeq, String serviceTypeId, String url) {
	    Class<ResponseJson> responseClazz = ResponseJson.class;
	    // The endpoint is kept in urls because the url parameter is a body field, sent under the
	    // key url, and not an address.
	    String urls = toURL("/tsms", "/servlet/addWorkPeople"); // /tsms/servlet/addWorkPeople
	    return compoundAsyncPost(responseClazz, urls,
	            "userAccount", getManageAccount(), "name", name,
	            "sex", sex, "phone", phone, "organizationSeq", organizationSeq,
	            "serviceTypeId", serviceTypeId, "url", url);
	    }

	/**
	 * 修改员工资料
	 * @param id 工作人员Id
	 * @param name 名称
	 * @param sex 性别
	 * @param phone 人员电话
	 * @param organizationSeq 组织架构SEQ
	 * @param newServiceTypeId
	 * @param oldServiceTypeId
	 * @param url
	 * @return
	 */
	public Task<ResponseJson> editWorkPeople(String id, String name, String sex, String phone, String organizationSeq, String newServiceTypeId, String oldServiceTypeId, String url) {
		Class<ResponseJson> responseClazz = ResponseJson.class;
		// Sends both the new and the old service type id alongside the worker's details, so
		// callers must supply both.
		String urls = toURL("/tsms", "/servlet/editWorkPeople"); // /tsms/servlet/editWorkPeople
		return compoundAsyncPost(responseClazz, urls,
		             "userAccount", getManageAccount(), "id", id, "name", name,
		             "sex", sex, "phone", phone, "organizationSeq", organizationSeq,
		             "newServiceTypeId", newServiceTypeId, "oldServiceTypeId", oldServiceTypeId,
		             "url", url);
		}

	/**
	 * 删除员工
	 * @param peopleId 工作人员Id
	 * @param serviceTypeId 服务类别
	 * @return
	 */
	public Task<ResponseJson> delWorkPeople(String peopleId, String serviceTypeId) {
		 Class<ResponseJson> responseClazz = ResponseJson.class;
	     String urls = toURL("/tsms", "/servlet/delWorkPeople"); // /tsms/servlet/delWorkPeople
	     // Goes through compoundAsyncPost even though every value here is a string.
	     return compoundAsyncPost(responseClazz, urls, "userAccount", getManageAccount(), "peopleId", peopleId, "serviceTypeId", serviceTypeId);
		}
}
