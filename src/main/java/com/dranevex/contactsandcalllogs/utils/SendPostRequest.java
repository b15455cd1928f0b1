/*
 * Sends one HTTP POST on a background thread and delivers the reply text to a Handler. One
 * constructor takes a file and the other takes a string. apiType then decides how doInBackground
 * prepares the request: 1 streams the file as the body, 3 writes the string as a JSON body, and 2
 * puts the string in a Dropbox-API-Arg header and sends no body. Each of these three adds a Bearer
 * Authorization header from PreferenceManager.getDropBoxToken(). The outcome is a single String,
 * which onPostExecute posts to the Handler as msg.obj with what set to messageWhat.
 */
package com.dranevex.contactsandcalllogs.utils;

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
import com.dranevex.callmanage.utils.PreferenceManager;

public class SendPostRequest extends AsyncTask<Void, Void, String> {
    /**
     * Payload text: a JSON body for apiType 3 or a file path for apiType 2; it stays null when the
     * file constructor was used.
     */
    private String data;
    private String postUrl = "";
    /**
     * May be null, in which case the result is only logged.
     */
    private Handler handler;
    /**
     * messageWhat is sent back unchanged as Message.what so the Handler can tell which call
     * finished.
     */
    private int apiType, messageWhat;
    /**
     * Set only by the file constructor and read only for apiType 1.
     */
    private File fileToUpload;

    public SendPostRequest(Handler handler, File fileToUpload, String postUrl, int messageWhat, int apiType) {
        this.handler = handler;
        this.postUrl = postUrl;
        this.messageWhat = messageWhat;
        this.apiType = apiType;
        this.fileToUpload = fileToUpload;
    }

    public SendPostRequest(Handler handler, String data, String postUrl, int messageWhat, int apiType) {
        this.handler = handler;
        this.data = data;
        this.postUrl = postUrl;
        this.messageWhat = messageWhat;
        this.apiType = apiType;
    }

    protected void onPreExecute() {

    }

    protected String doInBackground(Void... arg0) {
        try {

            URL url = new URL(postUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both limits are 15000 ms, or 15 s; a timeout throws, and the catch below turns it
            // into an "Exception: " result.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Headers and body must be in place before getResponseCode, because that call sends
            // the request. An apiType other than 1, 2 or 3 sends the POST with no payload and no
            // auth header.
            if (apiType == 1) {
                uploadFile(conn, fileToUpload);
            } else if (apiType == 3) {
                Log.d("Sending ::::", "sending  data:::::" + data);
                listAllFiles(conn, data);
            } else if (apiType == 2) {
                Log.d("Sending 111::::", "sending  data:::::" + postUrl+"::"+data);
                downloadFile(conn, data);
            }

            // The HTTP status is never passed to the Handler.
            int responseCode = conn.getResponseCode();
            Log.d("Receiving responseCode:", responseCode + "");
            // Only 200 counts as success; any other code, such as 201 or 409, returns the error
            // stream's text prefixed with "false : ".
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = new BufferedInputStream(conn.getInputStream());

                String response = convertStreamToString(inputStream);
                inputStream.close();

                return response;
            } else {
                String error = convertStreamToString(conn.getErrorStream());
                return "false : " + error;
            }

        } catch (Exception e) {
            // Covers a malformed URL, I/O failures and timeouts; a null message gives "Exception:
            // null".
            return "Exception: " + e.getMessage();
        }

    }

    /**
     * Runs on the main thread after doInBackground, so a caller tells success from failure only by
     * the "false : " or "Exception: " prefix of the string.
     */
    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;" + result);
        if (handler != null) {
            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private void uploadFile(HttpURLConnection conn, File fileToUpload) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // For a file named calls.json the argument path is /DiallerBackup/calls.json. Mode add
        // with autorename asks the server not to overwrite an existing file at that path.
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/" + fileToUpload.getName() + "\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");

        // A missing file throws FileNotFoundException here, which doInBackground turns into an
        // "Exception: " result.
        InputStream inputStream = new FileInputStream(fileToUpload);
        OutputStream outstream = conn.getOutputStream();
        OutputStreamWriter wr = new OutputStreamWriter(outstream);
        byte[] data = new byte[4096];
        int len = 0;
        try {
            // Copies in 4096-byte chunks. A read error ends the copy and is passed on, so the
            // partial body is not sent.
            while ((len = inputStream.read(data)) > 0)
                outstream.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // The bytes were written straight to outstream; flushing wr, which wraps that same stream,
        // pushes them out.
        wr.flush();
    }

    private void listAllFiles(HttpURLConnection conn, String json) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Content-Type", "application/json");

        // The JSON is encoded with the platform default charset.
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(json);
        wr.flush();
    }


    /**
     * Sends no body, because the whole request travels in the header. The file's bytes come back
     * as the response body, which doInBackground converts to text. For path /DiallerBackup/a.json
     * the header is {"path": "/DiallerBackup/a.json"}.
     */
    private void downloadFile(HttpURLConnection conn, String path) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"" + path + "\"}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
    }

    /**
     * Reads the whole stream as text, line ends and all, so a downloaded file keeps its content.
     * It always closes the given stream.
     */
    private String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        try {
            // A read error stops the loop, and the text read so far is still returned.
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
     * Joins entries as key=value pairs separated by &, in the map's key iteration order and
     * without URL encoding. {a=1, b=2} in that order gives "a=1&b=2", and an empty map gives "".
     */
    private String getStringFromPostData(Map<String, String> params) {
        StringBuilder result = new StringBuilder();

        for (String key : params.keySet()) {
            String value = params.get(key);
            if (result.length() > 0)
                result.append("&");
            result.append(key + "=" + value);
        }
        return result.toString();
    }

}
