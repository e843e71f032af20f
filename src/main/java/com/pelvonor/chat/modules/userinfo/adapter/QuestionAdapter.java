package com.pelvonor.chat.modules.userinfo.adapter;

/** Adapter of a user's question answers; the homepage keeps a field of it but shows no questions. */
public class QuestionAdapter {
}
