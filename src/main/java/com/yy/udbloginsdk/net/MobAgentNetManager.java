/*
 * Connects the auth proxy set up in INetManager to the MobAgent transport. init first brings up
 * the base proxy, then MobAgent; it registers this object for responses and fills the
 * opcode-to-service table. Outgoing requests pass through sendDataToServer, which needs a
 * successful init, a ready network and a known opcode. Incoming bytes go back to the proxy through
 * handleResponse. Connection events update the ready flag and the proxy's net status, and they
 * notify an optional listener on the main thread.
 */
package com.yy.udbloginsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.yy.mobagentsdk.IMobAgentLogger;
import com.yy.mobagentsdk.IMobAgentRspHandler;
import com.yy.mobagentsdk.MobAgentSDK;
import com.yy.udbauth.UdbAuthSDKProxy;
import com.yy.udbauth.log.ALog;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.OnConnectionChangedListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class MobAgentNetManager extends INetManager implements IMobAgentLogger, IMobAgentRspHandler {
	/**
	 * Set true only after every init step succeeds. It is volatile because init and the sending
	 * calls may run on different threads.
	 */
	volatile boolean mIsInitOK = false;
	/**
	 * Follows the most recent connection event: it is true only after event 2.
	 */
	volatile boolean mIsReady = false;
	CopyOnWriteArrayList<EventWatcher> mWatcherList = new CopyOnWriteArrayList<EventWatcher>();
	SparseArray<String> mUriToServiceName = new SparseArray<String>();

	/**
	 * Several opcodes share one service name. An opcode that is not in this table makes
	 * sendDataToServer return -3.
	 */
	public void mapUriToServerName() {
		mUriToServiceName.put(19822, "lganonymousuid");
		mUriToServiceName.put(780292, "lg_antihack");
		mUriToServiceName.put(637560041, "lgsdklog");
		mUriToServiceName.put(503342313, "lg_login2_app");
		mUriToServiceName.put(704668905, "lg_login2_app");
		mUriToServiceName.put(570451177, "lg_login2_app");
		mUriToServiceName.put(436233449, "lg_login2_yy");
		mUriToServiceName.put(369124585, "lg_login2_app");
		mUriToServiceName.put(805332201, "lg_login2_yy");
		mUriToServiceName.put(536896745, "lg_login2_yy");
		mUriToServiceName.put(671114473, "lg_login2_yy");
		mUriToServiceName.put(604005609, "lg_login2_yy");
		mUriToServiceName.put(335570153, "lg_login2_yy");
		mUriToServiceName.put(469787881, "lg_login2_yy");
		mUriToServiceName.put(771777769, "lg_login2_yy");
	}

	@Override
	public int init(Context ctx, String access, String secret) {
		// A base failure passes through as 1 and a MobAgent failure returns 2, which match the
		// codes documented on LoginSDK.init.
		int baseCode = super.init(ctx, access, secret);
		if (baseCode != 0) {
			mIsInitOK = false;
			return baseCode;
		}
		MobAgentSDK.getInstance().setLogger(this);

		int errCode = MobAgentSDK.getInstance().init(ctx);

		if (errCode != 0) {
			ALog.e(this, new Throwable("MobAgentSDK init failed with code=" + errCode));
			mIsInitOK = false;
			return 2;
		}

		// The table is filled and the flag set last, so sends stay rejected with -1 until init has
		// fully finished.
		MobAgentSDK.getInstance().watchRsp(this);
		mapUriToServerName();
		mIsInitOK = true;

		return 0;
	}

	@Override
	public void destroy() {
		MobAgentSDK.getInstance().destroy();
	}

	@Override
	public void handleResponse(byte[] rsp) {
		handleDataFromServer(rsp);
	}

	@Override
	public void syncServerTime(int unix) {
		onSyncServerTime(unix);
	}

	@Override
	public void notifyEvent(int event) {
		// Any event other than 2, including 1, marks the network not ready. The proxy's net status
		// changes only for events 1 and 2.
		mIsReady = (event == 2);
		if (event == 1)
			mUdbAuthSDKProxy.setNetStatus(UdbAuthSDKProxy.AuthNetState.UDBAUTH_NETSTATUS_ERROR.ordinal());
		else if (event == 2)
			mUdbAuthSDKProxy.setNetStatus(UdbAuthSDKProxy.AuthNetState.UDBAUTH_NETSTATUS_READY.ordinal());
			
		if (mOnConnectionChangedListener!=null) {
			// The listener sees 2 for ready and 1 for every other event. For example, event 0 is
			// reported as 1.
			int status = event == 2 ?  2:1;
			// Posting to the main looper makes onChanged run on the UI thread. The listener is
			// captured when the event arrives.
			mHandler.post(new InnerRunnable(mOnConnectionChangedListener, status));
		}
	}

	// 按 MobAgent 的日志级别转发到 ALog
	@Override
	public void log(int lvl, byte[] pLog) {
		// Any exception while logging is swallowed, so it never propagates back into the MobAgent
		// callback.
		try {
			switch (lvl) {
			case 1:
				ALog.d(this, "%s", new String(pLog));
				break;
			case 2:
				ALog.i(this, "%s", new String(pLog));
				break;
			case 3:
				ALog.w(this, "%s", new String(pLog));
				break;
			case 4:
				ALog.e(this, "%s", new String(pLog));
				break;
			// Levels outside 1 to 4 are logged as verbose.
			default:
				ALog.v(this, "%s", new String(pLog));
				break;
			}
		} catch (Exception e) {

		}
	}


	@Override
	public int sendDataToServer(int opCmd, byte[] data) {
		// The checks run in this order, returning -1, then -2, then -3, before MobAgent is
		// contacted. Otherwise MobAgent's own result is returned.
		if(!mIsInitOK) {
			ALog.e(this, "sendDataToServer init failed");
			return -1;
		}
		if(!mIsReady) {
			ALog.e(this, "sendDataToServer failed, network is not ready");
			return -2;
		}
		String name = mUriToServiceName.get(opCmd);
		if(name == null)
			return -3;
		// The service name is encoded with the platform default charset.
		return MobAgentSDK.getInstance().sendData(name.getBytes(), data);
	}
	OnConnectionChangedListener mOnConnectionChangedListener;

	@Override
	public void setOnConnectionChangedListener(OnConnectionChangedListener listener) {
		mOnConnectionChangedListener = listener;
	}
	/**
	 * Created when the object is built and bound to the main looper, so this works from any
	 * thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	class InnerRunnable implements Runnable {
		public InnerRunnable(OnConnectionChangedListener listener, int status) {
			this.status = status;
			this.listener = listener;
		}
		OnConnectionChangedListener listener ; 
		int status;
		@Override
		public void run() {
			if(listener != null) {
				listener.onChanged(status);
			}
		}
	}
}
