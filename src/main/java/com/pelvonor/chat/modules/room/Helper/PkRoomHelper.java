package com.pelvonor.chat.modules.room.Helper;

import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.PKInviteDialog;

/**
 * The live room's PK: the anchor's invite dialog, and the PK mode that a started PK switches the
 * room into.
 */
public class PkRoomHelper {
    private final BaseRoomHelper roomHelper;
    private boolean pkMode;

    public PkRoomHelper(BaseRoomHelper roomHelper) {
        this.roomHelper = roomHelper;
    }

    public boolean isPKMode() {
        return pkMode;
    }

    /**
     * Opens the anchor's PK dialog; its random PK starts matching from the room's top bar.
     */
    public void showInvitePKDialog() {
        LiveRoomPresenter presenter = roomHelper.getLiveRoomPresenter();
        if (presenter == null) {
            return;
        }
        new PKInviteDialog(roomHelper.getActivity(),
                formType -> presenter.getWidgetsHelper().getRoomUserList().startMatching(formType)).show();
    }

    /**
     * A PK between this room's anchor and another began.
     */
    public void startPk(PKInfo pkInfo) {
        LiveRoomPresenter presenter = roomHelper.getLiveRoomPresenter();
        if (presenter == null || pkInfo == null) {
            return;
        }
        pkMode = true;
        presenter.getWidgetsHelper().getRoomUserList().switchPkMode();
        presenter.getWidgetsHelper().showPk(pkInfo);
    }

    public void endPk() {
        LiveRoomPresenter presenter = roomHelper.getLiveRoomPresenter();
        if (presenter == null || !pkMode) {
            return;
        }
        pkMode = false;
        presenter.getWidgetsHelper().hidePk();
        presenter.getWidgetsHelper().getRoomUserList().switchLiveMode();
    }
}
