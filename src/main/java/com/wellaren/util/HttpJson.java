/*
 * Makes one blocking request per call and returns the reply parsed by a shared Gson into the given
 * type; the connection is disconnected on every path, errors included.
 */
package com.wellaren.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP: GET when body is null, else POST of body as JSON.
 */
public final class HttpJson {
	private static final Gson GSON = new Gson();

	public static <T> T call(String url, Object body, Class<T> type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds, 5 s to connect and 10 s per read; running out of time
		// surfaces as an IOException.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
				}
			}
			// Only 200 counts as success: 201 or 204 also throw, and an error body is never read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
			}
		} finally {
			connection.disconnect();
		}
	}
}
