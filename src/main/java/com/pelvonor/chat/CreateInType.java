package com.pelvonor.chat;

/**
 * 操作发起的位置（送礼、通话、充值等的created_in）
 */
public enum CreateInType {
    MAIN(1),
    ROOM(2),
    HOME_PAGE(3),
    POP_DATING(4);

    private final int value;

    CreateInType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
