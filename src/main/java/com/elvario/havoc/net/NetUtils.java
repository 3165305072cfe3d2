/*
 * Sends a request with form-encoded parameters and gives back the answer's body as a UTF-8 string.
 * Network failures come back as a NetworkException carrying a TaskResultCode. openUrl checks
 * connectivity first, then gets the parameter string from encodeParams. It puts that string in the
 * body for "post" and in the query string for any other method. A timeout gives TIME_OUT, no
 * network gives NO_CONNECTION, and a status other than 200 or another I/O error gives HTTP_ERROR.
 */
package com.elvario.havoc.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.os.Bundle;

public class NetUtils {
	/**
	 * Both are in milliseconds: 15 s to connect, and READ_TIMEOUT allows 30 s of waiting on the
	 * answer.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Sends the bundle's strings as URL-encoded form fields, in the body for "post" and in the
	 * query string otherwise, and gives back the answer's body.
	 */
	public static String openUrl(String url, String method, Bundle params, Context context)
			throws NetworkException {
		// Init runs before the network check, which takes no context of its own.
		Utils.init(context);
		if (!Utils.isNetworkAvailable()) {
			// This is thrown before the try block, so it reaches the caller with NO_CONNECTION
			// unchanged.
			throw new NetworkException(TaskResultCode.NO_CONNECTION, "no network");
		}
		boolean isPost = "post".equalsIgnoreCase(method);
		HttpURLConnection conn = null;
		try {
			// The same encoded string serves both methods. With an empty bundle and no post, the
			// URL stays as given, with no trailing "?".
			String query = encodeParams(params);
			conn = (HttpURLConnection) new URL(isPost || query.length() == 0 ? url : url + "?" + query)
					.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// For a post the body must be written before getResponseCode, since that call sends
			// the request.
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new NetworkException(TaskResultCode.HTTP_ERROR, "HTTP status " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			throw new NetworkException(TaskResultCode.TIME_OUT, "time-out: " + url, e);
		} catch (IOException e) {
			throw new NetworkException(TaskResultCode.HTTP_ERROR, "request failed: " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Each value is read with getString, which gives null for a missing or non-string value, so
	 * that pair is sent with an empty value. For example, {k:"a&b"} becomes "k=a%26b".
	 */
	private static String encodeParams(Bundle params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				String value = params.getString(key);
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
		}
		return sb.toString();
	}
}
