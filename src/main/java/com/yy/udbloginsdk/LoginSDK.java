package com.yy.udbloginsdk;

import android.content.Context;

import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.handler.ResultHandler;
import com.yy.udbloginsdk.impl.AuthEventHandler;
import com.yy.udbloginsdk.net.INetManager;

/**
 * <b>功能描述：</b><br>
 * 登录 sdk 管理类。<br>
 * 必须先调用 init 接口，再使用 sendRequest 接口请求鉴权操作。<br>
 * <b>类公有方法列表：</b><br>
 * <br>
 * public static LoginSDK instance() 获得默认的 LoginSDK 实例。<br>
 * public int init (Context ctx, String access, String secret) 初始化<br>
 * public void destroy() 退出 sdk<br>
 * public int sendRequest(AuthBaseReq req) 向登录 sdk 发送鉴权请求<br>
 * public void addEventWatcher(EventWatcher watcher) 添加 EventWatcher<br>
  * public void removeEventWatcher(EventWatcher watcher) 注销一个已加入的 EventWatcher<br>
 */
public class LoginSDK {

	private static LoginSDK mInstance = null;
	private Context mContext;
	private boolean isInit = false;

	private LoginSDK() {
	}

	/**
	 * 获得默认的 LoginSDK 实例。
	 * 
	 * @return
	 */
	public static LoginSDK instance() {
		if (mInstance == null) {
			synchronized (LoginSDK.class) {
				mInstance = new LoginSDK();
			}
		}
		return mInstance;
	}
	
	/**
	 * 获得登陆sdk的版本号
	 * @return 版本号
	 */
	public static String getVersion() {
		// Version.name carries spaces on both sides.
		return Version.name.trim();
	}

	/**
	 * 初始化函数，SDK使用前首先init
	 * 
	 * @param ctx
	 *            必须
	 * @return 0-----成功; 1------鉴权模块初始化失败; 2-----网络模块初始化失败
	 */
	public int init(Context ctx, String accessid, String secretId) {
		// A second init returns 0 at once; the new accessid and secretId are ignored.
		if (isInit)
			return 0;
		// Keep the application context so the singleton never holds an Activity.
		mContext = ctx.getApplicationContext();
		// Codes come from the network manager: 1 means the auth proxy failed, 2 means MobAgent
		// failed.
		int code = INetManager.getDefault().init(ctx, accessid, secretId);

		// The result watcher is added and isInit set only on success, so a failed init can be
		// called again and the watcher is added only once.
		if (code == 0) {
			this.addEventWatcher(ResultHandler.getInstance());
			isInit = true;
		}
		return code;
	}

	/**
	 * 退出登录 SDK
	 */
	public void destroy() {
		// The network side is torn down and isInit cleared so init sets it up again; the result
		// watcher is removed because init adds it again, and other watchers are left as they are.
		INetManager.getDefault().destroy();
		if (isInit) {
			this.removeEventWatcher(ResultHandler.getInstance());
			isInit = false;
		}
	}

	/**
	 * 向登录 sdk 发送鉴权请求，结果以事件形式返回给 EventWatcher
	 * 
	 * @param auth
	 * @return 0-----成功; -1 未完成初始化; -4 无效参数; -9 發送失敗
	 */
	public int sendRequest(AuthRequest.AuthBaseReq auth) {
		// Null is checked before init state, so a null request gives -4 even before init.
		if (auth == null)
			return -4;
		else if (isInit)
			return INetManager.getDefault().sendDataToAuth(auth.marshall());
		return -1;
	}

	/**
	 * 添加事件监听器
	 * 
	 * @param watcher
	 */
	public void addEventWatcher(EventWatcher watcher) {
		AuthEventHandler.getInstance().addEventWatcher(watcher);
	}

	/**
	 * 注销事件监听器
	 * 
	 * @param watcher
	 */
	public void removeEventWatcher(EventWatcher watcher) {
		AuthEventHandler.getInstance().removeEventWatcher(watcher);
	}

	/**
	 * 设置连接状态回调函数
	 * 
	 * @param listener
	 *            供外部注册用来实时收到 sdk 连接状态回调的对象<br>
	 *            {@link OnConnectionChangedListener#onChanged(int)}
	 */
	public void setOnConnectionChangedListener(OnConnectionChangedListener listener) {
		INetManager.getDefault().setOnConnectionChangedListener(listener);
	}

	public void logout() {
		INetManager.getDefault().logout();
	}
	
	/**
	 * These pass straight to AuthSDK and do not check isInit.
	 */
	public String generateContext() {
		return AuthSDK.generateContext();
	}

	public String getPasswdSha1(String pas) {
		return AuthSDK.getPasswdSha1(pas);
	}

	public String getQRLoginURL(final String ver, final String addr, String pass, final boolean os) {
		return AuthSDK.getQRLoginURL(ver, addr, pass, os);
	}

	public String getDeviceData() {
		return AuthSDK.getDeviceData();
	}
	
	public String decodeQRLoginData(final String barCode) {
		return AuthSDK.decodeQRLoginData(barCode);
	}
	
	public String getCredit(final String credit) {
		return AuthSDK.getCredit(credit);
	}

	public void clearCredit(final String credit) {
		AuthSDK.clearCredit(credit);
	}

	public String getTokenByPassport(final String fixStrInfo, final String accessid) {
		return AuthSDK.getTokenByPassport(fixStrInfo, accessid);
	}
	
	public byte[] getTokenByPassportB(final String pas, final String accessid) {
		return AuthSDK.getTokenByPassportB(pas, accessid);
	}

	public String getToken(final String uid) {
		return AuthSDK.getToken(uid);
	}

	public byte[] getTokenB(final String uid) {
		return AuthSDK.getTokenB(uid);
	}

	public String getToken2(final String uid,final String product) {
		return AuthSDK.getToken2(uid, product);
	}
	
	public byte[] getTokenB2(final String uid,final String product) {
		return AuthSDK.getTokenB2(uid, product);
	}
	
	public String getWebToken() {
		return AuthSDK.getWebToken();
	}

	public String getOTP(String days) {
		return AuthSDK.getOTP(days);
	}

	public String getOTP(String days, String uid) {
		return AuthSDK.getOTP(days, uid);
	}

	public byte[] getYYCookies() {
		return AuthSDK.getYYCookies();
	}
	public void insertVerifyAppid(String verifyAppid) {
		AuthSDK.insertVerifyAppid(verifyAppid);
	}
}
