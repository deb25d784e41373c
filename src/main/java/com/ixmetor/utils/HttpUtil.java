package com.ixmetor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * GET of url; returns the body as UTF-8 text, or null when the server answers with an error
	 * status. A server that can't be reached throws IOException.
	 */
	public static String getJSON(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			is.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
