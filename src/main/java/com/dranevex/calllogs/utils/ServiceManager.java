/*
 * Static entry points that each start one background request, pairing a fixed endpoint with a
 * message code (1001 upload, 1002 folder listing, 1003 download) and the apiType SendPostRequest
 * expects; results arrive later on the given Handler.
 */
package com.dranevex.calllogs.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

	public static void createFile(Handler handler, File fileToUpload) {

		new SendPostRequest(handler, fileToUpload,
				"https://content.dropboxapi.com/2/files/upload", 1001, 1).execute();
	}

	public static void getAllFilesList(Handler handler) {

		String data="{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}";
		new SendPostRequest(handler, data,
					"https://api.dropboxapi.com/2/files/list_folder", 1002, 3).execute();
	}

	public static void downloadFile(Handler handler, String fileName) {
		new SendPostRequest(handler, fileName,
				"https://content.dropboxapi.com/2/files/download", 1003, 2).execute();
	}

}
