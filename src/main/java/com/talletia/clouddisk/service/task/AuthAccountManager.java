/*
 * Talks to the account server by HTTP POST to bind, query and verify tokens. Each public method
 * opens a fresh connection into the shared connection field through openConnection2, adds the
 * token as a cookie, may write a form body, then reads the status code and disconnects. writeBody
 * and readResponse act on whichever connection was opened last, so they must follow
 * openConnection2 within the same call, and calls on one instance must run one at a time. Caught
 * exceptions become false or null results.
 */
package com.talletia.clouddisk.service.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序中管理帐号认证的工具类
 */
public final class AuthAccountManager {

	// The account server, from the setting account.host.
	private static final String accountHost = System.getProperty("account.host", "https://api.service.example");
	private String createUrl = accountHost + "/authorise/bdaccount?type=create";
	private String updateUrl = accountHost + "/authorise/bdaccount?type=update";
	private String queryUrl = accountHost + "/authorise/bdaccount?type=query";
	private String verifyUrl = accountHost + "/authorise/tokenverify";
	private HttpURLConnection connection;

	/**
	 * Installs a TLS context built with the default key and trust managers as the process-wide
	 * default for every HttpsURLConnection, not only this class's; a failure is printed and leaves
	 * the previous default in place.
	 */
	public AuthAccountManager() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole body byte by byte into memory and decodes it as UTF-8; returns null if
	 * opening or reading the stream throws.
	 */
	private String readResponse() {

		String jsonData = null;
		try {
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int c;
			while ((c = inputStream.read()) != -1) {
				bos.write(c);
			}
			inputStream.close();
			jsonData = new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("AuthAccountManager", "getBaiduAccountInfoJsonData received: " + (jsonData != null));
		return jsonData;
	}

	/**
	 * Appends to any Cookie header already set, joined by "; ": with a=1 present, adding token="x"
	 * gives a=1; token="x".
	 */
	private static void addCookie(HttpURLConnection connection, String cookie) {
		String existing_cookies = connection.getRequestProperty("Cookie");
		StringBuilder builder;
		if (existing_cookies != null) {
			builder = new StringBuilder(existing_cookies);
			builder.append("; ");
		} else {
			builder = new StringBuilder();
		}
		builder.append(cookie);

		connection.setRequestProperty("Cookie", builder.toString());
	}

	/**
	 * Returns the token string, or null when the field is absent, is JSON null, or the text is not
	 * valid JSON.
	 */
	private static String parseBaiduToken(String jsonData) {

		String baiduToken = null;

		try {
			JSONObject json = new JSONObject(jsonData);

			if (!json.isNull("baidu_token")) {
				baiduToken = json.getString("baidu_token");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return baiduToken;
	}

	private void writeBody(String body) throws IOException {
		PrintWriter writer = new PrintWriter(connection.getOutputStream());
		writer.print(body);
		writer.flush();
		writer.close();
	}

	/**
	 * Sets the new connection up as a form-encoded, uncached POST with 20-second connect and read
	 * timeouts.
	 */
	private void openConnection2(String url) throws java.io.IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		connection.setConnectTimeout(20000);
		connection
				.setReadTimeout(20000);

		ConnectivityManager manager = (ConnectivityManager) ZteCloudDiskApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Connection: close is sent when a mobile network is known and its extra info is absent or
		// does not mention wap in any letter case; otherwise the header is left unset.
		if (mobileInfo != null) {
			String extra = mobileInfo.getExtraInfo();
			if (extra == null || !extra.toLowerCase().contains("wap")) {
				connection.setRequestProperty("Connection", "close");
			}
		}

	}

	/**
	 * Posts the three token values to the create or update URL according to uploadMode and returns
	 * true only on status 200; any null among the four strings returns false without a request,
	 * and an exception leaves code at 0.
	 */
	public final boolean bindAccount(String zteToken, UploadMode uploadMode,
			com.baidu.a.b ouathInfo) {

		int code = 0;

		String accessToken = ouathInfo.a();
		String expire = ouathInfo.b();
		String refrenshToken = ouathInfo.c();

		if (zteToken != null && accessToken != null 
				&& expire != null && refrenshToken != null) {
			String body = "&access_token=" + URLEncoder.encode(accessToken)
					+ "&expire=" + URLEncoder.encode(expire) + "&refresh_token="
					+ URLEncoder.encode(refrenshToken);

			try {
				if (uploadMode == UploadMode.create) {
					openConnection2(createUrl);
				} else if (uploadMode == UploadMode.update) {
					openConnection2(updateUrl);
				}
				addCookie(connection, "token=\"" + zteToken + "\"");
				writeBody(body);
				connection.connect();
				code = connection.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			}

			connection.disconnect();
			Log.d("AuthAccountManager", "create status is " + code);
			if (code == 200) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Queries with only the cookie and no body; returns null on a null token, a non-200 status, an
	 * unreadable body or a missing field.
	 */
	public final String getBaiduAccountInfo(String zteToken) {
		
		if (zteToken == null) {
			return null;
		}
		
		int code = 0;
		
		try {
			openConnection2(queryUrl);
			addCookie(connection, "token=\"" + zteToken + "\"");
			connection.connect();
			code = connection.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("AuthAccountManager", "doGetBaiduAccountInfo status is " + code);
		
		if (code == 200) {
			String jsonData = readResponse();

			if (jsonData != null) {
				connection.disconnect();
				String baiduToken = parseBaiduToken(jsonData);
				return baiduToken;
			}
		}
		
		connection.disconnect();
		return null;
	}

	/**
	 * Sends the token both as a cookie and as the form field token; true only on status 200.
	 */
	public final boolean verifyZteToken(String zteToken) {
		Log.d("AuthAccountManager", "do verifyZtetoken zteToken present: " + (zteToken != null));
		
		int code = 0;
		
		if (zteToken != null) {
			String body = "&token=" + URLEncoder.encode(zteToken);
			try {
				openConnection2(verifyUrl);
				addCookie(connection, "token=\"" + zteToken + "\"");
				writeBody(body);
				connection.connect();
				code = connection.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			}

			connection.disconnect();

			Log.d("AuthAccountManager", "verify ztetoken status is " + code);

			if (code == 200) {
				return true;
			}
		}

		return false;
	}
}
