package com.dranevex.callmanage.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method shares this one static connection, so read and disconnect calls act on whichever
 * request was sent last. A caller has to send, read and disconnect in sequence, from one thread.
 */
public class HttpUtility {

	private static HttpURLConnection httpConn;

	/**
	 * Sends a GET request to a URL
	 *
	 * @param requestURL
	 * @return - an HttpURLConnection
	 * @throws IOException
	 */
	public static HttpURLConnection sendGetRequest(String requestURL)
			throws IOException {
		// An unparsable URL throws MalformedURLException, which is an IOException, before the
		// shared field changes.
		URL url = new URL(requestURL);
		// This replaces the shared connection. A previous connection that was not disconnected can
		// no longer be reached through this class.
		httpConn = (HttpURLConnection) url.openConnection();

		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);
		httpConn.setDoOutput(false);

		httpConn.addRequestProperty("Platform", "android");
		httpConn.addRequestProperty("App-Version", "2.0.4-r204");
		httpConn.addRequestProperty("Authorization", "YOUR_AUTHORIZATION_TOKEN");

		return httpConn;
	}

	/**
	 * Sends a POST request to a URL
	 *
	 * @param requestURL
	 * @param postData
	 *            - a map of parameters in form of key-value pairs.
	 * @return - an HttpURLConnection
	 * @throws IOException
	 */
	public static HttpURLConnection sendPostRequest(String requestURL,
			Map<String, String> postData) throws IOException {
		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();

		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);

		StringBuffer buffer = new StringBuffer();
		// The method is never set explicitly. HttpURLConnection sends POST only because output is
		// enabled and written here; with null or empty data the request stays a GET with no body.
		if (postData != null && postData.size() > 0) {
			httpConn.setDoOutput(true);

			for (String key : postData.keySet()) {
				String value = postData.get(key);
				// Each pair is followed by '&', so {a=1} becomes "a=1&". Pairs follow the map's
				// key order, and a null value makes URLEncoder.encode throw.
				buffer.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8")).append("&");
			}

			OutputStreamWriter writer = new OutputStreamWriter(
					httpConn.getOutputStream());
			writer.write(buffer.toString());
			writer.flush();
		}

		return httpConn;
	}

	/**
	 * Reads a single-line response from the server
	 *
	 * @return - a String containing the response
	 * @throws IOException
	 */
	public static String readSingleLineRespone() throws IOException {
		// This only catches the case where no request was ever sent. disconnect() leaves the field
		// set.
		if (httpConn == null) {
			throw new IOException("Connection is not established.");
		}

		String response = null;
		InputStream inputStream = httpConn.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		// Only the first line is returned, and it is null for an empty body. getInputStream throws
		// an IOException for error statuses.
		response = reader.readLine();
		reader.close();

		return response;
	}

	/**
	 * Reads multi-line response from the server
	 *
	 * @return - an array of String, each element is a line in the response
	 * @throws IOException
	 */
	public static String[] readMultipleLinesRespone() throws IOException {
		if (httpConn == null) {
			throw new IOException("Connection is not established.");
		}

		InputStream inputStream = httpConn.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		List<String> response = new ArrayList<String>();
		String line = null;

		while ((line = reader.readLine()) != null) {
			response.add(line);
		}

		reader.close();

		// An empty body gives an empty array, not null.
		return response.toArray(new String[0]);
	}

	/**
	 * Disconnects the connection.
	 */
	public static void disconnect() {
		if (httpConn != null) {
			httpConn.disconnect();
		}
	}
}
