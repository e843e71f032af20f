package com.pelvonor.chat.model;

/**
 * The ads of one ad slot (row ad_list). The app parses it but reads none of its fields.
 */
public class Ad_list {
}
