/*
 * Turns server answers into Data. Both methods open an HttpURLConnection to the given URL and pass
 * it to read(), which maps the response body with one shared Jackson mapper. The POST method first
 * encodes the pairs as a URL-encoded form and writes them as the request body. On failure getData
 * gives null and the POST gives an empty Data.
 */
package com.dataparser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.models.Data;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches the server's JSON answers and maps them into Data.
 */
public class DataParser {

	/**
	 * Unknown JSON keys are skipped, so extra fields in an answer do not fail the mapping.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	// Returns null when the request fails.
	public Data getData(String url) {

		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			return null;
		}
	}

	// Posts the pairs as a form. Returns an empty Data (no stores, counts 0) when the request fails.
	public static Data getJSONFromUrlWithPostRequestUsingData(String url, ArrayList<BasicNameValuePair> params) {

		try {
			StringBuilder form = new StringBuilder();

			// Each name and value is encoded on its own, so ("keywords","a b") and ("radius","5")
			// become keywords=a+b&radius=5.
			for (BasicNameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}

			return read(conn);
		} catch (IOException e) {
			return new Data();
		}
	}

	/**
	 * An HTTP error status makes getInputStream throw, and Jackson's parse errors are IOExceptions
	 * too, so both reach the callers' catch blocks.
	 */
	private static Data read(HttpURLConnection conn) throws IOException {

		try (InputStream in = conn.getInputStream()) {
			return MAPPER.readValue(in, Data.class);
		}
	}
}
