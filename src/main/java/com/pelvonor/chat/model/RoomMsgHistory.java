package com.pelvonor.chat.model;

/**
 * Type of a RoomStateInfo field that no code reads; kept so the room state parses.
 */
public class RoomMsgHistory {
}
