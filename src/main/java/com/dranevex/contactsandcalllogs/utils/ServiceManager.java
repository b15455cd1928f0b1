/*
 * Static shortcuts that each start one SendPostRequest against a fixed Dropbox endpoint and return
 * at once: createFile uploads (what 1001, apiType 1), getAllFilesList lists /DiallerBackup/ (1002,
 * 3) and downloadFile fetches a path (1003, 2). Each result reaches the Handler as a String in
 * msg.obj.
 */
package com.dranevex.contactsandcalllogs.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

    public static void createFile(Handler handler, File fileToUpload) {
        new SendPostRequest(handler, fileToUpload, "https://content.dropboxapi.com/2/files/upload", 1001, 1).execute();
    }

    public static void getAllFilesList(Handler handler) {
        new SendPostRequest(handler, "{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}", "https://api.dropboxapi.com/2/files/list_folder", 1002, 3).execute();
    }

    public static void downloadFile(Handler handler, String path) {
        new SendPostRequest(handler, path, "https://content.dropboxapi.com/2/files/download", 1003, 2).execute();
    }

}
