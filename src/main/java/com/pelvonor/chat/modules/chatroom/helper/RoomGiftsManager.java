package com.pelvonor.chat.modules.chatroom.helper;

import android.text.TextUtils;
import android.view.View;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.GiftHolderHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomMultipleModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserLevelUpEntity;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomDriveCarView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryPaodaoView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMultipleAwardView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomLevelUpAnimationView;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;

/**
 * Plays the room's gift effects on the effect views of the open room (layout room_gift_effects):
 * combo banners, luxury gifts, the runway, entrance cars, multiplier awards, grand prizes and
 * level-ups. It also knows the open gift panel, which shows the user's own awards.
 */
public class RoomGiftsManager {
    private static RoomGiftsManager instance;

    private GiftPickerView giftPickerView;
    private RoomCommonAwardView localRoomCommonAwardView;
    private RoomContinueGiftView[] continueGiftViews = new RoomContinueGiftView[0];
    private RoomLuxuryGiftView luxuryGiftView;
    private RoomLuxuryPaodaoView paodaoView;
    private RoomDriveCarView driveCarView;
    private RoomMultipleAwardView multipleAwardView;
    private RoomGrandPrizeAnimationView grandPrizeView;
    private OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeView;
    private RoomLevelUpAnimationView levelUpView;

    public static synchronized RoomGiftsManager getInstance() {
        if (instance == null) {
            instance = new RoomGiftsManager();
        }
        return instance;
    }

    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    public void setGiftPickerView(GiftPickerView giftPickerView) {
        this.giftPickerView = giftPickerView;
    }

    public void setLocalRoomCommonAwardView(RoomCommonAwardView view) {
        this.localRoomCommonAwardView = view;
    }

    public RoomCommonAwardView getLocalRoomCommonAwardView() {
        return localRoomCommonAwardView;
    }

    /**
     * Takes the effect views of a room screen that just opened, and fills the gift-name cache the
     * effects read.
     */
    public void attach(View roomRoot) {
        GiftHolderHelper.getInstance().initGiftData();
        continueGiftViews = new RoomContinueGiftView[]{
                roomRoot.findViewById(R.id.room_continue_gift_view_1),
                roomRoot.findViewById(R.id.room_continue_gift_view_2)};
        luxuryGiftView = roomRoot.findViewById(R.id.room_luxury_gift_view);
        paodaoView = roomRoot.findViewById(R.id.room_luxury_paodao_view);
        driveCarView = roomRoot.findViewById(R.id.room_drive_car_view);
        multipleAwardView = roomRoot.findViewById(R.id.room_multiple_award_view);
        grandPrizeView = roomRoot.findViewById(R.id.room_grand_prize_view);
        otherRoomGrandPrizeView = roomRoot.findViewById(R.id.other_room_grand_prize_view);
        levelUpView = roomRoot.findViewById(R.id.room_level_up_view);
    }

    /** Drops the views of a room screen that went away. */
    public void detach() {
        if (paodaoView != null) {
            paodaoView.destroy();
        }
        continueGiftViews = new RoomContinueGiftView[0];
        luxuryGiftView = null;
        paodaoView = null;
        driveCarView = null;
        multipleAwardView = null;
        grandPrizeView = null;
        otherRoomGrandPrizeView = null;
        levelUpView = null;
        giftPickerView = null;
    }

    /**
     * A sent gift: a gift with an effect (an effect name, luxury, or an animation that is not a
     * combo) plays full screen; any other gift runs on a combo banner, where a sender already on a
     * banner counts up. isMy marks the user's own gifts, which queue on the full-screen view.
     */
    public void showGift(GiftModel gift, boolean isMy) {
        boolean effect = (gift.getEffect() != null && !gift.getEffect().trim().isEmpty()) || gift.getLuxury() == 1
                || (gift.getCombo() != 1 && gift.getEffect_pic() != null && !gift.getEffect_pic().trim().isEmpty());
        if (effect) {
            if (luxuryGiftView != null) {
                luxuryGiftView.showGift(gift, isMy);
            }
            return;
        }
        RoomContinueGiftView banner = null;
        for (RoomContinueGiftView view : continueGiftViews) {
            if (view != null && view.isSelft(gift) && view.getVisibility() == View.VISIBLE) {
                view.onceMore(gift);
                showMultiple(view, gift);
                return;
            }
            if (banner == null && view != null && view.getVisibility() != View.VISIBLE) {
                banner = view;
            }
        }
        if (banner == null) {
            if (continueGiftViews.length == 0 || continueGiftViews[0] == null) {
                return;
            }
            banner = continueGiftViews[0];
            banner.reset();
        }
        if (gift.getCombo() == 1) {
            banner.start(gift);
        } else {
            banner.showForOnce(gift);
        }
        showMultiple(banner, gift);
    }

    private void showMultiple(RoomContinueGiftView banner, GiftModel gift) {
        if (!TextUtils.isEmpty(gift.getMultiple())) {
            banner.showMultiple(gift);
        }
    }

    /** A multiplier award pushed to the room. */
    public void showMultipleAward(RoomMultipleModel model) {
        if (multipleAwardView != null) {
            multipleAwardView.show(model);
        }
    }

    /** A luxury gift's runway banner. */
    public void showRoad(RoomRoadEntity entity) {
        if (paodaoView != null) {
            paodaoView.setChatEntity(paodaoView.getContext(), entity);
        }
    }

    /** An entering user's car. */
    public void showDriveCar(RoomDriveCar car) {
        if (driveCarView != null) {
            driveCarView.addDriveCarView(car);
        }
    }

    /** A live level-up. */
    public void showLevelUp(RoomUserLevelUpEntity entity) {
        if (levelUpView != null) {
            levelUpView.show(entity);
        }
    }

    /** The user's own award (an egg, a box, a lucky draw): shown on the open gift panel. */
    public void showMyAward(GiftModel award) {
        if (giftPickerView != null && giftPickerView.isShown()) {
            giftPickerView.showMyAwardInfo(award);
        }
    }

    /**
     * A grand prize: full screen when it was won in this room, as a banner when in another room.
     * The winner's own prize also shows on the gift panel.
     */
    public void showGrandPrize(GiftModel award) {
        String roomId = RoomController.getInstance().getRoomManager() == null ? null
                : RoomController.getInstance().getRoomManager().getRoomId();
        if (TextUtils.equals(roomId, String.valueOf(award.getRoomid()))) {
            if (grandPrizeView != null) {
                grandPrizeView.show(award);
            }
        } else if (otherRoomGrandPrizeView != null) {
            otherRoomGrandPrizeView.show(award);
        }
        if (award.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            showMyAward(award);
        }
    }
}
