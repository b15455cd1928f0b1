/*
 * Sends one HTTP POST to a remote file API on a background thread and hands the response text to a
 * Handler on the UI thread. The apiType given at construction picks a helper that sets headers and
 * body. An upload streams a local file, a folder listing writes JSON text, and a download sends
 * its path only in a header. Shared code then reads the status and builds the result. That result
 * is the body on 200, the error body prefixed with "false : ", or "Exception: " plus the message,
 * delivered as Message.obj under the caller's what code.
 */
package com.dranevex.calllogs.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class SendPostRequest extends AsyncTask<Void, Void, String> {
	private String postUrl = "";
	private Handler handler;
	private int messageWhat;
	/**
	 * Set only by the file constructor and read only for uploads; data is set only by the string
	 * constructor, so each instance carries one of the two.
	 */
	private File fileToUpload;
	private int apiType;
	private String data;

	//API TYPES
	private static final int API_TYPE_UPLOAD = 1;
	private static final int API_TYPE_DOWNLOAD = 2;
	private static final int API_TYPE_ALL_FILES_LIST = 3;


	public SendPostRequest(Handler handler, File fileToUpload,
						   String postUrl, int messageWhat, int apiType) {
		this.handler = handler;
		this.postUrl = postUrl;
		this.messageWhat = messageWhat;
		this.apiType = apiType;
		this.fileToUpload = fileToUpload;

	}

	public SendPostRequest(Handler handler, String data,
						   String postUrl, int messageWhat, int apiType) {
		this.handler = handler;
		this.data = data;
		this.postUrl = postUrl;
		this.messageWhat = messageWhat;
		this.apiType = apiType;

	}


	@Override
	protected String doInBackground(Void... params) {
		try {

			URL url = new URL(postUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are in milliseconds, so connecting and each read may wait up to 15
			// seconds before failing into the catch below.
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// An apiType matching none of the three constants calls no helper, so the request goes
			// out with only the settings above.
			if (apiType == API_TYPE_UPLOAD) {
				uploadFile(conn, fileToUpload);
			} else if (apiType == API_TYPE_ALL_FILES_LIST) {
				Log.d("Sending ::::","sending  data:::::"+ data);
				listAllFiles(conn, data);
			}else if (apiType == API_TYPE_DOWNLOAD) {
				Log.d("Sending 111::::","sending  data:::::"+postUrl +"::"+ data);
				downloadFile(conn, data);
			}

			// Blocks until the status line arrives; the helpers have already set headers and
			// written any body by now.
			int responseCode = conn.getResponseCode();
			Log.d("Receiving responseCode:", "" + responseCode);
			// Only 200 counts as success; any other status, such as 409, returns the error body
			// behind the "false : " prefix so callers can tell the cases apart by the start of the
			// string.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = new BufferedInputStream(conn.getInputStream());
				String result = convertStreamToString(is);
				is.close();
				return result;
			} else {
				String result=convertStreamToString(conn.getErrorStream());

				return "false : "+result;
			}
		} catch (Exception e) {
			// Any failure, from a malformed URL to a timeout, becomes a string rather than an
			// exception, so onPostExecute always receives a string.
			return "Exception: " + e.getMessage();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	@Override
	protected void onPostExecute(String result) {
		Log.d("Receiving ::::", "receiving data::::;" + result);
		if (handler != null) {
			// The what code lets one Handler tell results of several request kinds apart, such as
			// the 1001 to 1003 codes ServiceManager uses.
			Message msg = new Message();
			msg.what = messageWhat;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	private void uploadFile(HttpURLConnection connection, File fileToUpload)
			throws IOException {

		connection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
		// The remote path is the fixed backup folder plus the local file's name, so a.txt is sent
		// as /DiallerBackup/a.txt.
		connection.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/" + fileToUpload.getName() + "\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
		connection.setRequestProperty("Content-Type", "application/octet-stream");

		OutputStream dataOutputStream;

		InputStream inputStream = new FileInputStream(fileToUpload);
		dataOutputStream = connection.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(dataOutputStream);
		// buffer for copying the file
		int bytesRead;
		byte[] buffer = new byte[4096];
		// copy the file into the request body
		try {
			// Copies in 4096-byte chunks; read returns -1 at end of file, which ends the loop.
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				dataOutputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}

		// Flushing the writer flushes the connection's output stream beneath it; nothing was
		// written through the writer itself.
		writer.flush();

	}

	private void listAllFiles(HttpURLConnection connection, String data)
			throws IOException {
		connection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
		// The caller's JSON text is the whole request body, encoded with the platform default
		// charset.
		writer.write(data);
		writer.flush();
	}

	private void downloadFile(HttpURLConnection connection, String data)
			throws IOException {
		connection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
		// No body is written for downloads; the path travels only in this header, and the file
		// content comes back as the response body that doInBackground reads.
		connection.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"" + data + "\"}");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
	}

	/**
	 * Reads the whole stream as text, line ends and all. The stream is always closed, and a read
	 * error returns the text read so far.
	 */
	private String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		char[] buffer = new char[4096];
		int read;
		try {
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	private String getStringFromPostData(Map<String, String> params) {
		StringBuilder postData = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			String value = param.getValue();
			if (postData.length() > 0) {
				postData.append("&");
			}
			postData.append(param.getKey() + "=" + (value));
		}
		return postData.toString();
	}

}
