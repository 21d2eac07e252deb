/*
 * Static entry point to the native auth library. init first stores the app id, key and context in
 * Global and starts logging and the grant SDK. It then registers a connectivity receiver, collects
 * app and device details into JSON, and hands that JSON to AuthJNI, which sets the shared sInitOK
 * flag. Most other methods wrap one AuthJNI call and convert strings to and from platform-default
 * bytes. On any Throwable they print it and return null or do nothing, so callers must treat null
 * as failure.
 */
package com.yy.udbauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.udbauth.log.LogHelper;
import com.yy.udbauth.open.GrantSDK;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSDK {

	/**
	 * A zero-length array used only as the monitor guarding sCounter.
	 */
	private static byte[] slock = new byte[0];
	private static int sCounter = 0;

	/**
	 * Written only by init; volatile so initOK on other threads reads the latest outcome.
	 */
	private static volatile boolean sInitOK = false;

	static MyBroadcastReceiver mMyBroadcastReceiver = null;

	/**
	 * Returns true at once after an earlier success; otherwise the full setup runs again.
	 */
	public static boolean init(Context context, String appid, String appkey,
			String terminaltype, boolean enableAnonymousLogin) {
		if (initOK()) {
			return true;
		}
		String deviceid = null;
		try {
		    Global.setContext(context.getApplicationContext());
		    Global.setAppId(appid);
		    Global.setAppKey(appkey);
		    
		    LogHelper.getInstance().init(context);
		    GrantSDK.getInstance().init(context, appid, appkey);
		    
		    // Registered at most once per process, on the context passed in rather than its
		    // application context.
		    if (mMyBroadcastReceiver == null) {
                mMyBroadcastReceiver = new MyBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(mMyBroadcastReceiver, filter);
            }
		    
			deviceid = AUtils.getDeviceId(context);
			// Private "auth" directory whose absolute path is sent to native code as filepath.
			File file = context.getDir("auth", Context.MODE_PRIVATE);
			
            JSONObject json = new JSONObject();

            json.put("appid", appid);
            json.put("appkey", appkey);
            json.put("appver", AUtils.getPackageAndVersion(context));
            json.put("deviceid", deviceid);
            json.put("sdkver", "2.0.2");
            json.put("deviceinfo", AUtils.getDeviceInfo(context));
            json.put("devicename", AUtils.getDeviceManufacturer() + " " + AUtils.getDeviceModel());
            json.put("imei", AUtils.getIMEI(context));
            json.put("mac", AUtils.getMacAddress(context));
            json.put("platform", "0");
            json.put("lcid", "2052");
            json.put("mnc", AUtils.getMNC(context));
            json.put("mcc", AUtils.getMCC(context));
            json.put("systemver", AUtils.getOSVersionName());
            json.put("enableAnony", enableAnonymousLogin);
            json.put("terminaltype", terminaltype);
            json.put("filepath", file.getAbsolutePath());

            // A null device id adds the library list to the JSON and logs the whole JSON as
            // device_error. Init still continues.
            if (deviceid == null) {
                json.put("libs", AUtils.getLibList(context));
                String msg = String.format("device_error:%s", json.toString());
                LogHelper.getInstance().logToDBWithDeviceError(3, "", appid, "", "", "", msg);
            }
            
            // The native library loads only after all Java-side setup. A load failure throws and
            // is caught below, which logs it and returns false.
            AuthJNI.instance().loadLibrary();
			sInitOK =  AuthJNI.setUdbInfo(json.toString().getBytes());
			return sInitOK;
		} catch (JSONException e) {
			e.printStackTrace();
			LogHelper.getInstance().logToDBWithDeviceError(3, deviceid, appid, "", "", "", "auth_init_failed_by_json_err: "+ e.getMessage() +", libs:"+AUtils.getLibList(context) );
		} catch (Throwable e) {
			e.printStackTrace();
			LogHelper.getInstance().logToDBWithDeviceError(3, deviceid, appid, "", "", "", "auth_init_failed_by_unknown_err : "+ e.getMessage() +", libs:"+AUtils.getLibList(context) );
		} 
		sInitOK =  false;
		return sInitOK;
	}
	
	public static boolean initOK() {
		return sInitOK;
	}
	
	public static AuthEvent.AuthBaseEvent toAuthEvent(byte[] data) {
	    return AuthEvent.toAuthEvent(data);
	}
	
	/**
	 * Concatenates app id, millisecond time, an underscore and the incremented counter. Example:
	 * app id "10", time 5000 and counter 2 give "105000_3". The lock makes the increment atomic,
	 * so two calls in the same millisecond still differ.
	 */
	public static String generateContext() {
		synchronized (slock) {
			return Global.getAppId() + System.currentTimeMillis() + "_" + ++sCounter;
		}		
	}

	public static String getPasswdSha1(String pwd) {
		return AUtils.getPasswdSha1(pwd);
	}

	/**
	 * 
	 * @param encrypt         是否加密loginData
	 */
	public static String getQRLoginURL(String appid, String clientType, String cbkType, boolean encrypt) {
	    // encryptType is always present as 1 or 0. appid, clientType, cbkType and native device
	    // data are appended only when non-null, as raw text with no URL encoding. Any Throwable
	    // yields null.
	    try {
	        StringBuilder sb = new StringBuilder("https://lgn.yy.com/open/qrcode/init.do?");
	        sb.append("encryptType=").append(encrypt ? 1 : 0);
	        if (appid != null)      sb.append("&appid=").append(appid);
	        if (clientType != null) sb.append("&clientType=").append(clientType);
	        if (cbkType != null)    sb.append("&cbkType=").append(cbkType);
	        byte[] temp = AuthJNI.getDeviceData();
	        if (temp != null) sb.append("&devmsg=").append(new String(temp));
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
	}

	public static String getDeviceData() {
	    try {
            byte[] temp = AuthJNI.getDeviceData();
            if (temp != null) {
                return new String(temp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * 
	 * @param logindata     登陆data
	 */
	public static String decodeQRLoginData(String logindata) {
	    // A null logindata, or a null native result, throws inside the try and is returned as
	    // null.
	    try {
	        return new String(AuthJNI.decodeQRLoginData(logindata.getBytes()));
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    return null;
    }
	
	public static String getCredit(String sid) {
		try {
			return new String(AuthJNI.getCredit(sid.getBytes()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void clearCredit(String sid) {
		try {
			AuthJNI.clearCredit(sid.getBytes());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes uri to native code unchanged as the second argument, whereas the newer getters fix
	 * that argument.
	 */
	@Deprecated
	public static byte[] getToken(String appid, int uri) {
		try {
			return AuthJNI.getToken(appid.getBytes(), uri);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The String variants pass 2 and the byte-array variants pass 0 as the mode argument. The same
	 * pairing holds for getToken/getTokenB and getToken2/getTokenB2.
	 */
	public static String getTokenByPassport(String passport, String appid) {
		try {
			return new String(AuthJNI.getTokenByPassport(passport.getBytes(), appid.getBytes(), 2));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}	

	public static byte[] getTokenByPassportB(String passport, String appid) {
		try {
			return AuthJNI.getTokenByPassport(passport.getBytes(), appid.getBytes(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public static String getToken(String appid) {
		try {
			return new String(AuthJNI.getToken(appid.getBytes(), 2));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public static byte[] getTokenB(String appid) {
		try {
			return AuthJNI.getToken(appid.getBytes(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public static String getToken2(String appid, String credit) {
		try {
			return new String(AuthJNI.getToken2(appid.getBytes(), 2, credit.getBytes()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public static byte[] getTokenB2(String appid, String credit) {
		try {
			return AuthJNI.getToken2(appid.getBytes(), 0, credit.getBytes());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Like each String-returning wrapper here, a null native array makes new String throw, so the
	 * result is null.
	 */
	public static String getWebToken() {
		try {
			return new String(AuthJNI.getWebToken());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getOTP(String appid) {
		try {
			return new String(AuthJNI.getOTP(appid.getBytes()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same as getOTP(appid) but goes through getOTPByUid, keyed by the given uid.
	 */
	public static String getOTP(String appid, String uid) {
		try {
			return new String(AuthJNI.getOTPByUid(appid.getBytes(), uid.getBytes()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] getYYCookies() {
		try {
			return AuthJNI.getYYCookies();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void insertVerifyAppid(String appid) {
		try {
			AuthJNI.insertVerifyAppid(appid.getBytes());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String getSrvNameByUri(String uri) {
	    try {
	        return new String(AuthJNI.getSerNameApp(uri.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
	    return null;
	}

	/**
	 * The action is not checked, since the only filter registered is for connectivity change. Each
	 * broadcast recomputes the carrier type from Global's stored context and passes it to native
	 * code.
	 */
	static class MyBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            try {
                AuthJNI.setCarrierType(AUtils.getCarrierType(Global.getContext()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
