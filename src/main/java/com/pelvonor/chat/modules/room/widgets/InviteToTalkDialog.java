/*
 * Lists the users in a room, read from the "room_id" argument, each with an invite-to-mic button
 * that only the anchor of a voice room sees. onCreateView starts the load when the argument is
 * present; without it the list stays empty. A tap on a member row opens that user's info popup
 * through the room presenter's widgets helper. An invite asks the BaseRoomHelper to seat that
 * member, then closes the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Everyone in the room (argument "room_id"). The anchor of a voice room can invite one onto the
 * mic; a tap on a row opens the user's page.
 */
public class InviteToTalkDialog extends DialogFragment {
    private LinearLayout list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invite_to_talk, container, false);
        list = view.findViewById(R.id.ll_list);
        // A missing arguments bundle or a missing key both give null, and then nothing is fetched.
        String roomId = getArguments() == null ? null : getArguments().getString("room_id");
        if (roomId != null) {
            load(roomId);
        }
        return view;
    }

    private void load(String roomId) {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomUserList("&id=" + roomId), null, response -> {
            // A response that arrives after the dialog has gone is ignored, as is one that
            // showErrorCode reports.
            if (!isAdded() || MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            ChatRoomMemberList members = JSON.parseObject(response.toString(), ChatRoomMemberList.class);
            // A response without data leaves the list empty, with no empty text shown.
            if (members.getData() == null) {
                return;
            }
            // Worked out once per load: for a visitor, or for the anchor of a live room, every
            // row's button is GONE and only the row tap is left.
            boolean canInvite = RoomController.getInstance().isAnchor() && RoomController.getInstance().isVoice();
            for (ChatRoomMemberList.ChatRoomMember member : members.getData()) {
                // The current user is skipped, so the anchor is never offered to invite
                // themselves.
                if (member.getId() == PreferenceManager.getInstance().getUserId()) {
                    continue;
                }
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_room_user_action, list, false);
                ((SimpleDraweeView) row.findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(member.getAvatar()));
                ((TextView) row.findViewById(R.id.tv_nickname)).setText(member.getNickname());
                TextView invite = row.findViewById(R.id.tv_action);
                invite.setVisibility(canInvite ? View.VISIBLE : View.GONE);
                invite.setText(R.string.invite_to_mic);
                invite.setOnClickListener(v -> {
                    BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                    if (helper != null) {
                        // Seating goes through the BaseRoomHelper; when there is none, the tap
                        // only closes the dialog.
                        helper.doUpMic(member.getId());
                    }
                    dismiss();
                });
                // A tap elsewhere on the row opens the user's info popup with the member's id as
                // text, nickname and avatar.
                row.setOnClickListener(v -> RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper()
                        .showUserInfoPopWindow(String.valueOf(member.getId()), member.getNickname(), member.getAvatar()));
                list.addView(row);
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // A five-second timeout with zero retries, so a failed load is reported once and not sent
        // again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
