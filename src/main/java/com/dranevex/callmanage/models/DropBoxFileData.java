package com.dranevex.callmanage.models;

/**
 * A backup file in Dropbox: its name and its full path there.
 */
public class DropBoxFileData {

    private final String fileName;
    private final String filePath;

    public DropBoxFileData(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
