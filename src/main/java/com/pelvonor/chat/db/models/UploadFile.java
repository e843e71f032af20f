package com.pelvonor.chat.db.models;

/** A file the server took: its name there (for OtherUtils.getFileUrl and the API). */
public class UploadFile {
    private String file_name;

    public UploadFile() {
    }

    public UploadFile(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_name() { return file_name; }
    public void setFile_name(String file_name) { this.file_name = file_name; }
}
