/*
 * Builds three identity strings once per process and serves them through getters: a UID, a config
 * string and a device description. The UID and the config are cached in the xcloud_identity
 * SharedPreferences, so later processes reuse them. The UID is an uppercase MD5 hex of device ids
 * plus random digits. The config is the first line of a bundled resource, decoded with ConfigCodec
 * using a key that includes the UID, which is why the constructor sets uid before loading the
 * config. A null context still yields an instance, with an empty UID, nothing cached and device
 * info that has a zero size and the default package name.
 */
package com.baidu.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.identity.codec.ConfigCodec;
import com.baidu.identity.codec.Md5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**生成并缓存UID、tnconfig和设备信息,UID和tnconfig保存在SharedPreferences中<br/>*/
public final class IdentityManager {
	private String tnConfig;
	/**
	 * Underscore-joined screen size, OS release and SDK level, package name, app version, fixed
	 * tags and device model.
	 */
	private String deviceInfo;
	/**
	 * A 32-char uppercase MD5 hex, the unhashed string if hashing gave null, or empty without a
	 * context.
	 */
	private String uid;
	
	private static IdentityManager instance;
	private SharedPreferences preferences = null;
	/**
	 * Used only when the context is null; with a context, the real package name is taken.
	 */
	private String defaultPackageName = "com.baidu.pcs";
	/**
	 * Kept when the context is null or the package lookup throws NameNotFoundException.
	 */
	private String defaultVersion = "2.0.0.0";
	private String defaultTnConfig="";
	private static final String TAG  = IdentityManager.class.getSimpleName();
	
	private IdentityManager(Context context) {
		if(context != null) {
			// Mode 0 is Context.MODE_PRIVATE.
			preferences = context.getSharedPreferences("xcloud_identity", 0);
		}
		String uidKey = null;
		if (preferences != null) {
			uidKey = preferences.getString("uid", "");
		}
		// A stored non-empty UID is reused as is, so the random part is drawn only until the
		// preferences are cleared.
		if (TextUtils.isEmpty(uidKey)) {
			uidKey = generateUid(context);
			if (preferences != null && uidKey != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("uid", uidKey);
				editor.commit();
			}
		}
		uid = uidKey;
		// defaultTnConfig is always empty here, so tnConfig always comes from loadTnConfig.
		tnConfig = defaultTnConfig;
		if(TextUtils.isEmpty(tnConfig)) {
			// Runs after uid is assigned because loadTnConfig builds its decode key from uid.
			tnConfig = loadTnConfig();
		}
		deviceInfo = buildDeviceInfo(context);
	}
	
	public static IdentityManager getInstance(Context context) {
		// Only the first call's context counts; later calls return the cached instance whatever
		// they pass.
		if(instance == null) {
		  if (context != null) {
		    // The application context is used rather than the caller's context.
		    instance = new IdentityManager(context.getApplicationContext());
		  } else {
		    instance = new IdentityManager(null);
		  }
		}
		return instance;
	}
	
	private String buildDeviceInfo(Context context) {
		StringBuffer buildInfo = new StringBuffer();
	    // Width and height stay 0 when there is no context.
	    int w=0,h=0;
	    if (context != null) {
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        w = dm.widthPixels;
	        h = dm.heightPixels;
        }
        // E.g. a 1080x1920 screen on release 9, SDK 28, starts the string as X_1080_1920_a1_9_28_.
        buildInfo
       	     .append("X_")
       	     .append(w)
       	     .append("_")
       	     .append(h)
       	     .append("_")
       	     .append("a1")
       	     .append("_")
       	     .append(Build.VERSION.RELEASE)
       	     .append("_")
       	     .append(Build.VERSION.SDK_INT)
       	     .append("_");
        String packageName = defaultPackageName;
        String version = defaultVersion;
        try {
             if(context != null) {
               packageName = context.getPackageName();
               PackageManager pm = context.getPackageManager();
               // If the package is unknown this throws; version then keeps its default, while
               // packageName keeps the context's value.
               PackageInfo info = pm.getPackageInfo(packageName, 0);
               version = info.versionName;
             }
       } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
       }
       return buildInfo.append(packageName)
                .append("_")
                .append(version)
                .append("_")
                .append("PCS")
                .append("_")
                .append("2.0.1.56")
                .append("_")
                .append(Build.MODEL).toString();
	}

	/**
	 * Returns "" without a context. Otherwise it hashes X_<device id>|<10 random digits> with MD5
	 * and returns the hex, or that unhashed string if toBytes gave null.
	 */
	private static String generateUid(Context context) {
		String resultUid = "";
		if (context != null) {
			String imeiid = buildDeviceId(context);
			StringBuffer info = new StringBuffer(10);
			Random rand = new Random();
			// Ten random digits from 0 to 9, so two calls on the same device give different UIDs.
			for (int i = 0; i < 10; i++) {
				info.append(rand.nextInt(10));
			}
			final String originalUid = "X_" + imeiid + "|" + info.toString();
			byte[] b = Md5Util.toBytes(originalUid, "UTF-8");
			resultUid = originalUid;
			if (b != null)
				resultUid = Md5Util.toHex(b);
		}
		return resultUid;
	}

	/**
	 * Returns the config cached in preferences when it is non-empty. Otherwise it reads one line
	 * from a bundled resource, decodes it and caches the result.
	 */
	private String loadTnConfig() {
		String filename = null;
		if(preferences != null) {
		    filename = preferences.getString("tnconfig", "");
		}
		if(TextUtils.isEmpty(filename)) {
			InputStream in = null;
			BufferedReader reader = null;
			try {
				in = getClass().getResourceAsStream("pcs_tnconfig.ini");
				if(in == null) {
				     ClassLoader loader = com.baidu.identity.IdentityManager.class.getClassLoader();
				     in = loader.getResourceAsStream("com/baidu/pcs/common/pcs_tnconfig.ini");
				}
				if(in == null) {
				     ClassLoader loader = com.baidu.identity.IdentityManager.class.getClassLoader();
				     in = loader.getResourceAsStream("/com/baidu/pcs/common/pcs_tnconfig.ini");
				}
				// If all three lookups fail, in is null and building the reader throws; the
				// generic catch swallows that, and filename keeps its earlier value.
				reader = new BufferedReader(new InputStreamReader(in));
				// Only the first line is used, and readLine returns null for an empty resource.
				filename = reader.readLine();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally
			{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {	
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(!TextUtils.isEmpty(filename))
			{			
				try {
					// The key is a fixed prefix plus uid, so the result depends on uid. If decode
					// throws, the undecoded line is kept and cached.
					filename = ConfigCodec.decode("bdxcloudpcs_2012@yun" + uid, filename);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
            // A null filename, meaning no line was read, is not cached. An empty one is cached but
            // still counts as missing on the next load, so the resource is read again.
            if (filename != null && preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("tnconfig", filename);
                editor.commit();
            }
		}
		// Never returns null.
		if(filename == null) filename = "";
		return filename;
	}
	
	/**
	 * Joins the reversed telephony device id and ANDROID_ID with '-', using "0" for either one
	 * that is missing. E.g. device id 12345 with no ANDROID_ID gives 54321-0.
	 */
	private static String buildDeviceId(Context context) {
		TelephonyManager tm = null;
		String devidForTelephony = null;
		// getDeviceId can throw, for instance a SecurityException without phone permission; it is
		// caught, and the id is treated as missing.
		try {
			if(context != null) {
				tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if(tm != null) {
				devidForTelephony = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String telephonyPart = TextUtils.isEmpty(devidForTelephony)? "0":new StringBuffer(devidForTelephony).reverse().toString();
		String androidId = null;
		if(context != null) {
		    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return  telephonyPart + "-" + (TextUtils.isEmpty(androidId)? "0" : androidId);
	}

	public final String getTnConfig() {
		return tnConfig;
	}
	public final String getUid() {
		return uid;
	}
	public final String getDeviceInfo() {
		return deviceInfo;
	}
    
}
