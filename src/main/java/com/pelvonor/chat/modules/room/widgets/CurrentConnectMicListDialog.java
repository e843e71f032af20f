/*
 * Shows the voice-room anchor, as a sheet at the bottom of the screen, the listeners waiting for
 * the mic. show(Activity) opens the dialog first, then fetches the pending requests for the room
 * that RoomController currently holds. The response rebuilds the rows or shows the empty text.
 * Accepting a row asks the BaseRoomHelper to seat that user, hides the connect prompt on the voice
 * room screen, and closes the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The voice room anchor's list of listeners asking for the mic; "accept" puts one on a seat.
 */
public class CurrentConnectMicListDialog extends Dialog {
    private final LinearLayout list;
    private final TextView empty;

    public CurrentConnectMicListDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_connect_mic_list);
        list = findViewById(R.id.ll_list);
        empty = findViewById(R.id.tv_empty);
        Window window = getWindow();
        // The window is pinned to the bottom at full width, and its height follows the content, so
        // a short list makes a short sheet.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public void show(Activity activity) {
        // The dialog opens before the fetch, so it shows its layout as it stands until the
        // response arrives.
        show();
        String roomId = RoomController.getInstance().getRoomManager().getRoomId();
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomMicRequests("&id=" + roomId), null, response -> {
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            // The whole response body is parsed as a TalkUserList, so pending requests come in the
            // same shape as the mic list.
            TalkUserList requests = JSON.parseObject(response.toString(), TalkUserList.class);
            // Rows are cleared first, so a second call of show never stacks rows from an earlier
            // load.
            list.removeAllViews();
            // A missing and an empty talk_user list are treated the same: the empty text shows and
            // no rows are added.
            boolean none = requests.getTalk_user() == null || requests.getTalk_user().isEmpty();
            empty.setVisibility(none ? View.VISIBLE : View.GONE);
            if (none) {
                return;
            }
            for (TalkUserList.TalkUser user : requests.getTalk_user()) {
                View row = LayoutInflater.from(activity).inflate(R.layout.item_room_user_action, list, false);
                ((SimpleDraweeView) row.findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                ((TextView) row.findViewById(R.id.tv_nickname)).setText(user.getNickname());
                TextView accept = row.findViewById(R.id.tv_action);
                accept.setText(R.string.accept_mic);
                // The dialog closes after the tap even when there is no BaseRoomHelper, and in
                // that case nobody is seated.
                accept.setOnClickListener(v -> {
                    BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                    if (helper != null) {
                        helper.doUpMic(user.getUid());
                        // The prompt on the voice screen is hidden once the anchor has answered a
                        // request from here.
                        helper.getVoiceRoomPresenter().getWidgetsHelper().getConnectMicLayout().setVisibility(View.GONE);
                    }
                    dismiss();
                });
                list.addView(row);
            }
        }, error -> MySingleton.showVolleyError(activity, error));
        // A five-second timeout with zero retries: a failed load is reported once and the list is
        // left as it was.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
