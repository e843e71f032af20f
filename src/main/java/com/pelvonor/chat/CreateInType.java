package com.pelvonor.chat;

/**
 * Where in the app an action was taken, as the server records it (created_in).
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
