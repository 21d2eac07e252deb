package com.yy.udbloginsdk.net;

import android.content.Context;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthSDK;
import com.yy.udbauth.IUdbAuthCallback;
import com.yy.udbauth.UdbAuthSDKProxy;
import com.yy.udbloginsdk.OnConnectionChangedListener;
import com.yy.udbloginsdk.impl.AuthEventHandler;

/**
 * <b>功能描述：</b><br>
 * 登陆 sdk 命令通道的网络管理模块。<br>
 * 单例实现，{@link #getDefault()} 获得单例<br>
 * {@link #sendDataToAuth(byte[])} 传送数据<br>
 * {@link #handleDataFromServer(byte[])}接收数据<br>
 * {@link #sendEventToUI(int, byte[])}通知UI<br>
 * <b>类公有方法和接口列表：</b>
 * <li>public static INetManager getDefault(){} 单例获得网络的默认模块<br>
 * <li>public int sendDataToAuth(byte[] data){} 告知登陆 sdk 以传送数据<br>
 * <li>public int sendDataToServer(int uri, byte[] data); 传送数据到服务器,具体实现交给子类<br>
 * <li>public void handleDataFromServer(byte[] data){} 告知登陆 sdk 已收到数据<br>
 * <li>public void sendReqToServer(int opCmd, byte[] data) 登陆 sdk 请求向服务器发送数据
 * <li>public void sendEventToUI(int opCmd, byte[] data){} 将数据转换成事件类型交给AuthEventHandler<br>
 */
public abstract class INetManager implements IUdbAuthCallback {

	Context mContext;
	UdbAuthSDKProxy mUdbAuthSDKProxy;

	/**
	 * Always builds a MobAgentNetManager, lazily on the first call.
	 */
	public static INetManager getDefault() {
		if (sINetManager == null) {
			synchronized (INetManager.class) {
				sINetManager = new MobAgentNetManager();
			}
		}
		return sINetManager;
	}

	static INetManager sINetManager;

	public int init(Context ctx, String accessid, String secrectId) {
		// Each call builds a new proxy and replaces the previous one.
		mUdbAuthSDKProxy = new UdbAuthSDKProxy();
		boolean initDone = mUdbAuthSDKProxy.init(ctx, accessid, secrectId);
		if (!initDone) {
			return 1;
		} else {
			// Set only after the proxy initialised; routes the proxy's sendReqToServer and
			// sendEventToUI back here.
			mUdbAuthSDKProxy.setIUdbAuthCallback(this);
		}

		return 0;
	}

	public void destroy() {
	}

	/**
	 * 向登录 sdk 传送请求数据。
	 * 
	 * @param data
	 * @return 0 成功; -9 发送失败; -1 未初始化
	 */
	public int sendDataToAuth(byte[] data) {
		// -1 only when init has never run.
		if (mUdbAuthSDKProxy != null)
			if (mUdbAuthSDKProxy.sendRequestToAuth(data))
				return 0;
			else
				return -9;
		else
			return -1;
	}

	/**
	 * 登录 sdk 以传送数据到服务器,具体实现交给 {@link #sendDataToServer(int, byte[])}<br>
	 * 
	 * @param opCmd
	 *            具体命令
	 * @param data
	 */
	@Override
	public void sendReqToServer(int opCmd, byte[] data) {
		// The result is dropped, since the callback returns void.
		sendDataToServer(opCmd, data);
	}

	/**
	 * 实现接口，传送数据到服务器
	 * 
	 * @param data
	 */
	public abstract int sendDataToServer(int opCmd, byte[] data);

	/**
	 * 登陆 sdk 已收到数据
	 */
	public void handleDataFromServer(byte[] data) {
		// Needs init first; before it the proxy is null and this throws NullPointerException. The
		// same holds for logout.
		mUdbAuthSDKProxy.handleResponseByAuth(data);
	}

	public void onSyncServerTime(long serverTime) {
	}

	@Override
	public void sendEventToUI(int opCmd, byte[] data) {
		// opCmd is not used; the event type is read from data.
		AuthEvent.AuthBaseEvent event = AuthSDK.toAuthEvent(data);
		AuthEventHandler.getInstance().dispatchAuthEvent(event);
	}

	public void logout() {
		mUdbAuthSDKProxy.logout();
	}
	public abstract void setOnConnectionChangedListener(OnConnectionChangedListener listener);
}
