package com.pelvonor.chat.db;

/** Records of uploaded files in the user's database. (No records are read or written by the files in the build yet.) */
public class UploadFileDao {
}
