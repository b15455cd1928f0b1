package com.dranevex.callmanage.utils;

import android.os.Handler;

import java.io.File;

/**
 * Each call starts its own background POST. The handler tells the results apart by message.what:
 * 1001 for upload, 1002 for list and 1003 for download.
 */
public class ServiceManager {

    /**
     * The Dropbox host, unless the setting "dropbox.server" (a system property) points both hosts
     * at another server, such as the stand-in on this machine.
     */
    private static String host(String dropboxHost) {
        return System.getProperty("dropbox.server", dropboxHost);
    }

    /**
     * Upload file in drop box
     *
     * @param fileToUpload File to upload
     * @param handler      Handler which responds back when upload fails or is successful
     */
    public static void createFile(Handler handler, File fileToUpload) {
        SendPostRequest sendPostRequest = new SendPostRequest(handler, fileToUpload,  host("https://content.dropboxapi.com") + "/2/files/upload", 1001, 1);
        sendPostRequest.execute();
    }

    /**
     * List all files in drop box
     *
     * @param handler Handler which responds back with list of files
     */
    public static void getAllFilesList(Handler handler) {
        // Lists the same folder that uploads write into, without recursing.
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("    \"path\": \"/DiallerBackup/\",")
                .append("    \"recursive\": false,")
                .append("    \"include_media_info\": false,")
                .append("    \"include_deleted\": false,")
                .append("    \"include_has_explicit_shared_members\": false,")
                .append("    \"include_mounted_folders\": true")
                .append("}");

        SendPostRequest sendPostRequest = new SendPostRequest(handler, builder.toString(),  host("https://api.dropboxapi.com") + "/2/files/list_folder", 1002, 3);
        sendPostRequest.execute();
    }

    public static void downloadFile(Handler handler, String fileName) {
        // fileName is sent as the Dropbox path verbatim.
        SendPostRequest sendPostRequest = new SendPostRequest(handler, fileName,  host("https://content.dropboxapi.com") + "/2/files/download", 1003, 2);
        sendPostRequest.execute();
    }
}
