/*
 * Sends HTTP requests to the cloud service and returns the body as a string. openConnection builds
 * the URL and adds an RSA-encoded client key header, plus an optional Authorization header.
 * connect then reads the body on status 200 and closes whatever it opened. A non-200 status leaves
 * connect as an HttpRetryException, while I/O failures are logged and return whatever text was
 * read, which may be empty.
 */
package com.calretor.domus3d360.cloudServices;

import android.util.Log;

import com.calretor.domus3d360.utilities.HttpRetryException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ConnectionManager {
    /**
     * One shared encoder serves all requests, and each call encodes a freshly built key with a new
     * timestamp.
     */
    private static final RSA RSA_KEY = new RSA();
    private static RSA getRsaEncrypter() { return RSA_KEY; }
	private static final String DS_TOKEN          = "DS3DCloud-Client";
	private static final String DS_AUTHENTICATION = "Authorization";

	public static enum Method {
		GET ("GET"),
		POST("POST");

		private final String method;

		private Method(String method) {
			this.method = method;
		}
	}

	private static String getEncryptKey() {
		return new ConnectionKey().getEncryptKey();
	}





	public static String connect(String host, Method method, String authentication) {
		return connect(host, method, authentication, null);
	}
	/**
	 * readLine strips line breaks, so a multi-line body comes back joined with no separators.
	 * Bytes are decoded with the platform default charset.
	 */
	public static String connect(String host, Method method, String authentication, Map<String, String> params) {
		HttpURLConnection conn = null;
		BufferedReader rd      = null;
		StringBuilder data     = new StringBuilder();

		Log.d("DOWNLOAD_DIOCANE","connect");
		try {
			conn = openConnection(host, method, authentication, params);

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line;
				while ((line = rd.readLine()) != null) {
					data.append(line);
				}
			} else {
				Log.e("CONNECTION", "Connection error: " + responseCode);
				Log.d("DOWNLOAD_DIOCANE","conn error"+responseCode);
				// Callers catch this exception from connect, so it is unchecked and the
				// IOException handler below does not take it. The finally block still closes the
				// reader and disconnects before it propagates.
				throw new HttpRetryException(responseCode);
			}
		} catch (IOException e) {
			Log.d("DOWNLOAD_DIOCANE", String.valueOf(e.getMessage()));

			e.printStackTrace();
		} finally {
			if(rd ==null)
			{
				Log.d("DOWNLOAD_DIOCANE2","rd is null");
			}else {
				try {
					rd.close();
				} catch (Exception e) {
					Log.d("DOWNLOAD_DIOCANE", String.valueOf(e.getMessage()));
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// the body may carry an auth token, so only its size is logged
		Log.d("DOWNLOAD_DIOCANE", "received " + data.length() + " chars");
		return data.toString();
	}

	/**
	 * Only prepares the connection: the request goes out when the caller first reads the status or
	 * a stream. GET params are appended as given, for example {start=30} on .../projects gives
	 * .../projects?start=30. Other methods ignore the params.
	 */
	public static HttpURLConnection openConnection(String host, Method method, String authentication, Map<String, String> params) throws IOException{
		if (method == Method.GET && params != null) {
			String divider = "?";
			for (Map.Entry<String, String> entry : params.entrySet()) {
				host += divider + entry.getKey() + "=" + entry.getValue();
				divider = "&";
			}
		}

		URL url = new URL(host);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		Log.d("url_open_connection",url.toString());
		Log.d("DOWNLOAD_DIOCANE2",url.toString());
		conn.setRequestProperty(DS_TOKEN, getRsaEncrypter().encode(getEncryptKey()));
		if (authentication != null && !authentication.isEmpty()) {
			conn.setRequestProperty(DS_AUTHENTICATION, authentication);
		}
		// The enum constant's name is used here, and it matches the string the constant stores.
		conn.setRequestMethod(method.toString());
		conn.setConnectTimeout(60 * 1000);
		conn.setReadTimeout(60 * 1000);
		conn.setUseCaches(false);
		conn.setDoInput(true);

		return conn;
	}
}
