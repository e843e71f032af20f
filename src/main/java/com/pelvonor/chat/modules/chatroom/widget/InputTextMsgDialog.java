/*
 * A bottom-anchored dialog that sends one chat line over HTTP. onCreate inflates the layout and
 * binds the input, the fly-mode label and the send button. showFlyScreenButton and clearFlyScreen
 * set flyIndex and refresh the label. send builds a room-chat URL from the current room, the
 * URL-encoded text and flyIndex, issues it through the shared Volley queue, and on success empties
 * the input and closes. Because the same dialog is reused, a picked mode stays in force until
 * clearFlyScreen.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;

import java.net.URLEncoder;

/**
 * The room's text input: a chat line, or with a fly-screen mode picked (0 room bullet, 1 broadcast
 * bullet, 2 speaker) a line that uses one such item of the bag.
 */
public class InputTextMsgDialog extends Dialog {
    private EditText input;
    private TextView flyLabel;
    /**
     * -1 means a plain chat line and is sent as fly=-1; 0 to 2 pick the modes listed in the class
     * comment.
     */
    private int flyIndex = -1;

    public InputTextMsgDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_room_input);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        input = findViewById(R.id.et_room_input);
        flyLabel = findViewById(R.id.tv_room_input_fly);
        findViewById(R.id.tv_room_input_send).setOnClickListener(v -> send());
        // Applies a mode picked before the first show: flyLabel was null then, so showFlyLabel
        // returned early.
        showFlyLabel();
    }

    /** Picks the fly-screen mode of the next line. */
    public void showFlyScreenButton(int index) {
        flyIndex = index;
        showFlyLabel();
    }

    /** Starts the line with this text. */
    public void setText(String text) {
        // input is bound in onCreate, so this needs the dialog to have been shown first;
        // RoomMessageList calls show before setText.
        input.setText(text);
        // Puts the cursor after the text, e.g. right after "@name ".
        input.setSelection(text.length());
    }

    /** Back to a plain chat line. */
    public void clearFlyScreen() {
        flyIndex = -1;
        showFlyLabel();
    }

    private void showFlyLabel() {
        if (flyLabel == null) {
            return;
        }
        String[] labels = getContext().getResources().getStringArray(R.array.room_fly_screen);
        // An index outside the label array, including -1, shows an empty label.
        flyLabel.setText(flyIndex >= 0 && flyIndex < labels.length ? labels[flyIndex] : "");
    }

    private void send() {
        // Trimmed, so a line of only spaces counts as empty and nothing is sent.
        String content = input.getText().toString().trim();
        if (TextUtils.isEmpty(content) || RoomController.getInstance().getRoomManager() == null) {
            return;
        }
        String url;
        try {
            // URLEncoder uses form encoding, e.g. "hi all" becomes "hi+all"; the room id and
            // flyIndex are added unencoded.
            url = ApiUtils.getApiRoomChat("&roomid=" + RoomController.getInstance().getRoomManager().getRoomId()
                    + "&content=" + URLEncoder.encode(content, "UTF-8") + "&fly=" + flyIndex);
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this return is not reached
            // in practice.
            return;
        }
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(url, null, response -> {
            // When the response carries an error code, the text stays and the dialog stays open,
            // so the line can be sent again.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                input.setText("");
                dismiss();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error)));
    }
}
