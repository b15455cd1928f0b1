/*
 * Sends one authenticated POST to a Dropbox API endpoint on an AsyncTask worker thread and hands
 * the outcome to a Handler on the main thread. The apiType given at construction picks which
 * helper sets the headers and body before doInBackground reads the response, and onPostExecute
 * wraps the resulting string in a Message. Success, a non-200 status and a thrown exception all
 * come back as one string, told apart only by its prefix.
 */
package com.dranevex.callmanage.utils;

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

/**
 * Runs one POST off the main thread and passes the response text to the handler, as a message
 * whose what is the caller's messageWhat.
 */
public class SendPostRequest extends AsyncTask<Void, Void, String> {
    private String postUrl = "";
    private String data;
    private Handler handler;
    private int messageWhat;
    /**
     * Selects the request shape in doInBackground: 1 reads fileToUpload, while 2 and 3 read data;
     * whichever of those two fields the chosen constructor does not set stays null.
     */
    private int apiType;
    private File fileToUpload ;

    public SendPostRequest(Handler handler, File fileToUpload, String postUrl,  int messageWhat, int apiType) {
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

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            URL url = new URL(postUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Both waits are capped at 15 seconds; a timeout throws, and the catch below turns it
            // into an "Exception: " result.
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            // Output is enabled before the helpers run because getOutputStream fails on a
            // connection that has not enabled it.
            conn.setDoOutput(true);

            // 1 = upload file, 3 = list all files, 2 = download file
            if (apiType == 1) {
                uploadFile(conn, fileToUpload);
            }else if (apiType == 3) {
                Log.d("Sending ::::", "sending  data:::::"+data);
                listAllFiles(conn, data);
            } else if (apiType == 2) {
                Log.d("Sending 111::::", "sending  data:::::"+postUrl+"::"+data);
                downloadFile(conn , data);
            }

            // getResponseCode sends the request and blocks until the status arrives, so it must
            // come after the helper has set the headers. An apiType other than 1, 2 or 3 reaches
            // here with no authorization header and no body.
            int responseCode = conn.getResponseCode();
            Log.d("Receiving responseCode:",responseCode+"");
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                String response = convertStreamToString(is);
                is.close();
                return response;
            } else {
                // A non-200 reply still has a body, read from the error stream; for example, a 409
                // with body {...} becomes "false : {...}".
                String response = convertStreamToString(conn.getErrorStream());
                return "false : " + response;
            }
        } catch (Exception e) {
            // A bad URL, a timeout or a failed write all end here, so the handler receives a
            // string in place of an error.
            return "Exception: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;"+result);

        // onPostExecute runs on the main thread; with no handler, the result is only logged.
        if (handler != null) {
            Message message = new Message();
            message.what = messageWhat;
            message.obj = result;
            handler.sendMessage(message);
        }
    }
    /**
     * Streams the file as the raw body in 4096-byte chunks. The Dropbox-API-Arg header targets
     * /DiallerBackup/ plus the file name, with mode add and autorename on, so a name clash gets a
     * new name instead of overwriting.
     */
    private void uploadFile(HttpURLConnection conn, File fileToUpload) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer "+ PreferenceManager.getDropBoxToken());
        conn.setRequestProperty( "Dropbox-API-Arg" , "{\"path\": \"/DiallerBackup/" +fileToUpload.getName()+"\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");

        conn.setRequestProperty("Content-Type", "application/octet-stream");
        InputStream fileInputStream = new FileInputStream(fileToUpload);
        OutputStream os = conn.getOutputStream();
        OutputStreamWriter out = new OutputStreamWriter(os);

        byte buf[] = new byte[4096];
        try {
            int len;
            // A read error is printed and passed on, so a partial file is not sent as the body.
            while ((len = fileInputStream.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        out.flush();
    }

    /**
     * data must already be the complete JSON body, as built by getAllFilesList; it is written
     * unchanged.
     */
    private void listAllFiles(HttpURLConnection conn, String data) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer "+ PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Content-Type", "application/json");

        OutputStream os = conn.getOutputStream();
        OutputStreamWriter out = new OutputStreamWriter(os);
        out.write(data);
        out.flush();
    }

    /**
     * Sets headers only and writes no body. fileName goes into the JSON path as given, so it must
     * be a full path such as /DiallerBackup/name, and the file content comes back as the response
     * body.
     */
    private void downloadFile(HttpURLConnection conn, String fileName) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer "+ PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \""+fileName+"\"}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
    }

    /**
     * Reads the whole stream as text, line ends and all, so a downloaded file keeps its content.
     * The stream is closed here.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        char[] buffer = new char[4096];
        int read;
        try {
            // A read error ends the loop, and the text read up to that point is returned.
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
