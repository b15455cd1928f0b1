/*
 * Sends one POST to a Dropbox HTTP endpoint off the main thread and hands the reply text to a
 * Handler. The constructor fixes the URL, a Handler message code and an apiType. doInBackground
 * opens the connection, lets uploadFile, listAllFiles or downloadFile set headers and write any
 * body, then reads the reply. onPostExecute delivers that text as a Message whose what is the
 * caller's code. An AsyncTask can be executed only once, so each request needs a new object.
 */
package com.dranevex.callloganalytics.utils;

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

    private File fileToUpload;
    /**
     * Copied into Message.what so the handler can tell which request finished; ServiceManager uses
     * 1001 to 1003.
     */
    private int messageWhat;
    private Handler handler;
    private String data;
    private String postUrl = "";
    /**
     * Any value other than 1, 2 or 3 sends the POST with no auth header and no body.
     */
    private int apiType;

    public SendPostRequest(Handler handler, File file, String postUrl, int messageWhat, int apiType) {
        this.handler = handler;
        this.postUrl = postUrl;
        this.messageWhat = messageWhat;
        this.apiType = apiType;
        this.fileToUpload = file;
    }

    /**
     * fileToUpload stays null here, so this form suits apiType 2 and 3.
     */
    public SendPostRequest(Handler handler, String data, String postUrl, int messageWhat, int apiType) {
        this.handler = handler;
        this.data = data;
        this.postUrl = postUrl;
        this.messageWhat = messageWhat;
        this.apiType = apiType;
    }

    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            URL url = new URL(postUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both limits are 15 s. A stall past either throws, and the catch below turns that
            // into an "Exception: " result.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);

            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            // Output must be enabled before uploadFile or listAllFiles calls getOutputStream.
            conn.setDoOutput(true);

            // apiType: 1 = upload, 3 = list folder, 2 = download
            if (apiType == 1) {
                uploadFile(conn, fileToUpload);
            } else if (apiType == 3) {
                Log.d("Sending ::::", "sending  data:::::" + data);
                listAllFiles(conn, data);
            } else if (apiType == 2) {
                Log.d("Sending 111::::", "sending  data:::::" + postUrl + "::" + data);
                downloadFile(conn, data);
            }

            // The HTTP status; the caller's messageWhat is what reaches the handler.
            int responseCode = conn.getResponseCode();
            Log.d("Receiving responseCode:", "" + responseCode);
            // Only 200 counts as success; every other status, including other 2xx codes, takes the
            // error branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(conn.getInputStream());
                String responseStr = convertStreamToString(in);
                in.close();
                return responseStr;
            } else {
                // getErrorStream can be null when the server sent no body. convertStreamToString
                // then throws from the InputStreamReader constructor, and the outer catch returns
                // an "Exception: " string.
                InputStream errorIs = conn.getErrorStream();
                String responseStr = convertStreamToString(errorIs);

                // The prefix lets the handler tell a failed status from a normal body; for
                // example, a 409 arrives as "false : " followed by the server's error text.
                return "false : " + responseStr;
            }
        } catch (Exception e) {
            // Covers a bad URL, timeouts and I/O errors. getMessage may be null, which gives
            // "Exception: null".
            return "Exception: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;" + result);
        // This runs on the main thread. With no handler, the result is only logged.
        if (handler != null) {
            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private void uploadFile(HttpURLConnection conn, File file) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // Uploads land in /DiallerBackup/ under the local file name. The add mode with autorename
        // asks Dropbox to rename the new file rather than overwrite one with the same name.
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/" + file.getName() + "\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");

        InputStream in = new FileInputStream(file);
        OutputStream os = conn.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(os);
        byte[] buffer = new byte[4096];
        try {
            int count = 0;
            // Copies up to 4096 bytes at a time straight to os. read returns -1 at end of file,
            // which ends the loop, and an empty file writes no bytes.
            while ((count = in.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // Nothing was written through osw, so this flush only flushes the wrapped os;
        // doInBackground reads the response afterwards.
        osw.flush();
    }

    private void listAllFiles(HttpURLConnection conn, String data) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Content-Type", "application/json");

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        // data is sent unchanged as the JSON body, so the caller must pass valid JSON.
        out.write(data);
        out.flush();
    }

    private void downloadFile(HttpURLConnection conn, String path) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // The path travels in this header and no body is written. The file content comes back as
        // the response, and doInBackground returns it as text.
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"" + path + "\"}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
    }

    /**
     * Reads the whole stream as text, line ends and all. On a read error it returns what was read
     * so far. Always closes is.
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

    /**
     * Joins entries as key=value separated by "&", in the map's key order. A null value appears as
     * "null", and an empty map gives "".
     */
    private String getStringFromPostData(Map<String, String> postDataParams) {
        StringBuilder result = new StringBuilder();
        for (String key : postDataParams.keySet()) {
            String value = postDataParams.get(key);
            if (result.length() > 0)
                result.append("&");

            result.append(key + "=" + value);
        }
        return result.toString();
    }
}
