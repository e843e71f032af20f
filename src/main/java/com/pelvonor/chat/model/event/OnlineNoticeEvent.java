package com.pelvonor.chat.model.event;

/**
 * 收到新的上线通知（已存入OnlineUsersManager）
 */
public class OnlineNoticeEvent {
}
