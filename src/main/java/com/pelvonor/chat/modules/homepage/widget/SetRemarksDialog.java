/*
 * A dialog built from a layout the caller supplies, which must contain tv_remark_title, et_remark,
 * tv_remark_cancel and tv_remark_ok. Cancel only dismisses. OK runs save, which shows a loading
 * overlay and posts uid and the trimmed text as form parameters. The dialog closes and the
 * listener fires only when the response passes showErrorCode. On a server or network error the
 * dialog stays open, so the user can press OK again.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the remark name that the logged-in user gives another user. The name is saved on the server
 * and the listener hears it once saved; an empty name removes the remark.
 */
public class SetRemarksDialog extends Dialog {

    public interface RemarksSuccessListener {
        void remarksResult(String name);
    }

    private final String uid;
    private final TextView tvTitle;
    private final EditText etRemark;
    private RemarksSuccessListener listener;

    public SetRemarksDialog(Context context, String uid, int layoutRes) {
        super(context, R.style.CommonDialogStyle);
        this.uid = uid;
        setContentView(layoutRes);
        // Makes the window full width and as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle = findViewById(R.id.tv_remark_title);
        etRemark = findViewById(R.id.et_remark);
        findViewById(R.id.tv_remark_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_remark_ok).setOnClickListener(v -> save());
    }

    /**
     * Overridden so the title goes into the layout's own text view rather than into the window
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setEditText(String text) {
        etRemark.setText(text);
        // Puts the cursor after the prefilled text so that typing appends to it.
        etRemark.setSelection(etRemark.getText().length());
    }

    public void setOnRemarksSuccessListener(RemarksSuccessListener listener) {
        this.listener = listener;
    }

    private void save() {
        // Trimmed, so input made only of spaces is sent as an empty name.
        final String name = etRemark.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("remark_name", name);
        // The overlay is hidden in both the success and the error callback, so every reply path
        // clears it.
        PopLoading.getInstance().show(getContext());
        MySingleton.getInstance().sendRequest(new NormalPostRequest(ApiUtils.setRemarkName(), response -> {
            PopLoading.getInstance().hide(getContext());
            if (!MySingleton.showErrorCode(getContext(), response)) {
                dismiss();
                // The listener gets the trimmed name captured before the request, not whatever the
                // field holds when the reply arrives.
                if (listener != null) listener.remarksResult(name);
            }
        }, error -> {
            PopLoading.getInstance().hide(getContext());
            MySingleton.showVolleyError(getContext(), error);
        }, params));
    }
}
