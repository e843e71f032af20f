/*
 * Lets the anchor pick a friend who is on air and send them a PK invite. onCreateView inflates the
 * sheet and starts loading the friends at once. Each friend becomes a row whose button calls
 * invite with that friend's uid. A successful invite shows a toast and closes the dialog.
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
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PkConn;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

/**
 * The anchor's friends who are on air; "invite" asks one of them for a PK.
 */
public class FriendPkDialog extends DialogFragment {
    private LinearLayout list;
    private TextView empty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_friend_pk, container, false);
        list = view.findViewById(R.id.ll_list);
        empty = view.findViewById(R.id.tv_empty);
        loadFriends();
        return view;
    }

    private void loadFriends() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiPkFriendList(), null, response -> {
            // The isAdded check means a response that arrives after the dialog has gone touches
            // nothing; after a server error the handler also stops once showErrorCode returns
            // true.
            if (!isAdded() || MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            // The list field is read as JSON text and parsed into PkUser objects; an empty array
            // shows the empty text and adds no rows.
            List<PkConn.PkUser> friends = JSON.parseArray(response.optString("list"), PkConn.PkUser.class);
            empty.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
            for (PkConn.PkUser friend : friends) {
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_room_user_action, list, false);
                ((SimpleDraweeView) row.findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(friend.getAvatar()));
                ((TextView) row.findViewById(R.id.tv_nickname)).setText(friend.getNickname());
                TextView invite = row.findViewById(R.id.tv_action);
                invite.setText(R.string.pk_invite);
                // Each row's button captures its own friend's uid, so an invite goes to the row
                // that was tapped.
                invite.setOnClickListener(v -> invite(friend.getUid()));
                list.addView(row);
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void invite(String uid) {
        // The friend is named only by uid in the to_uid query text; for example uid 77 sends
        // "&to_uid=77".
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiPkInviteFriend("&to_uid=" + uid), null, response -> {
            if (!isAdded() || MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            ToastUtils.getInstance().showToast(getContext(), getString(R.string.pk_invite_sent));
            // The dialog closes only after an accepted response; on a failure it stays open, so
            // another friend can be tried.
            dismiss();
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // A five-second timeout with zero retries, so a failed invite is reported once and never
        // sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
