package com.pelvonor.chat.model.event;

/**
 * Posted on EventBus when a room owner's fan club gets a (new) approved name.
 */
public class UpdatefansClubNameEvent {
    private final String name;

    public UpdatefansClubNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
