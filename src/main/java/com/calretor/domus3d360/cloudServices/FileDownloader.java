/*
 * Template for streaming an HTTP download into a destination chosen by a subclass, plus zip
 * extraction helpers. downloadFile opens the request through ConnectionManager.openConnection. On
 * status 200 it calls doBefore to open the destination and feeds the body to doInline in chunks,
 * then it always disconnects and calls doAfter. The unzip helpers extract with zip4j and report
 * any failure as false.
 */
package com.calretor.domus3d360.cloudServices;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class FileDownloader {
	protected abstract boolean doBefore(String file_name);
	protected abstract void    doAfter();
	protected abstract void    doInline(byte[] buffer, int offset, int readed) throws IOException;
	protected abstract String      getStorageAbsolutePath();
	protected abstract AssetManager getAssets();

	/**
	 * Returns the HTTP status. It is 0 when no status arrived or the transfer broke off, and -1
	 * when doBefore rejects the destination. doAfter runs in every case, including after that -1,
	 * so it must cope with a destination that was never opened.
	 */
	protected int downloadFile(String host, ConnectionManager.Method method, String authentication, Map<String, String> params, String file_name) {
		HttpURLConnection conn = null;
		int responseCode = 0;

		try {
			conn = ConnectionManager.openConnection(host, method, authentication, params);

			if ((responseCode = conn.getResponseCode()) == HttpURLConnection.HTTP_OK) {
				if (!doBefore(file_name)) {
					Log.e("FILE_DOWNLOADER", "Problem initializing the destination stream");
					return -1;
				}

				InputStream is = conn.getInputStream();

				int readed;
				// Chunks of up to 4096 bytes are passed with offset 0 and the count actually read,
				// which can be less than the buffer size.
				byte buffer[] = new byte[4096];
				while ((readed = is.read(buffer)) != -1) {
					doInline(buffer, 0, readed);
				}
			} else {
				Log.d("CONNECTION", "Connection error: " + responseCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failure mid-stream also turns an earlier 200 into 0, so a partial file is not
			// reported as a success.
			responseCode = 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

			doAfter();
		}

		return responseCode;
	}

	protected boolean unzip(String password, String source, String destination) {
		try {
			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(source);

			// With a null password none is set, which is the same call unzipVision3d makes.
			if (password != null) {
				zipFile.setPassword(password);
			}
			zipFile.extractAll(destination);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

		return true;
	}

	protected boolean unzipVision3d( String source, String destination) {
		try {
			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(source);


			zipFile.extractAll(destination);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

		return true;
	}
}
