/*
 * Static entry points that each build and start one SendPostRequest, pairing a Dropbox URL with a
 * message code and apiType so the caller's Handler can tell the replies apart.
 */
package com.dranevex.callloganalytics.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {


   public static void createFile(Handler handler, File file) {
       SendPostRequest sendPostRequest=new SendPostRequest(handler,file,"https://content.dropboxapi.com/2/files/upload",1001,1);
       sendPostRequest.execute();
   }
    public static void getAllFilesList(Handler handler){
        // Lists only the top level of /DiallerBackup/, the folder uploads go to; the reply arrives
        // with what 1002.
        String data="{" +
                "    \"path\": \"/DiallerBackup/\"," +
                "    \"recursive\": false," +
                "    \"include_media_info\": false," +
                "    \"include_deleted\": false," +
                "    \"include_has_explicit_shared_members\": false," +
                "    \"include_mounted_folders\": true" +
                "}";
        SendPostRequest sendPostRequest=new SendPostRequest(handler,data,"https://api.dropboxapi.com/2/files/list_folder",1002,3);
        sendPostRequest.execute();

    }
    public static void downloadFile(Handler handler,String data){
        // data is the Dropbox path to fetch. The file text arrives with what 1003.
        SendPostRequest sendPostRequest=new SendPostRequest(handler,data,"https://content.dropboxapi.com/2/files/download",1003,2);
        sendPostRequest.execute();
    }


}
