package com.pelvonor.chat.db;

/** The user's search history in the user's database. (Not read or written by the files in the build yet.) */
public class SearchHistoryDao {
}
