/*
 * Lets the user create a fan club with a two-character name, or shows the state of an earlier
 * creation request, in a bottom sheet. onCreateDialog wires the views and name filters, then
 * getCreateGroupInfo loads the intro text and club state. The isPending flag, set from that state,
 * makes the text watcher ignore edits so a pending request stays locked. Pressing confirm calls
 * createFansGroup, which sends the encoded name and dismisses on success or toasts the server's
 * error message. The dialog also closes whenever the fragment pauses.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.CreateFansGroupData;
import com.pelvonor.chat.model.CreateFansGroupIntroData;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class RoomFansGroupCreateDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private Dialog dialog;

    private TextView mBtn;
    private TextView mIntro;
    private TextView mTitle; // 审核失败重新提交，标题
    private EditText editText;
    /**
     * True while the server reports an earlier request as pending; afterTextChanged checks it
     * first so no text change re-enables the button in that state.
     */
    private boolean isPending = false;

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The content view is set on the Dialog itself, so the views are looked up here rather
        // than in onCreateView.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_name_fans_group);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            //设置动画
            window.setWindowAnimations(R.style.giftDialogAnim);
            // Pan mode shifts the window so the soft keyboard does not cover the name field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        mBtn = dialog.findViewById(R.id.text_sure);
        // Starts disabled and dimmed. The text watcher then sets the enabled state and alpha
        // together on each change.
        mBtn.setEnabled(false);
        mBtn.setAlpha(0.5f);
        mIntro = dialog.findViewById(R.id.text_intro);
        mTitle = dialog.findViewById(R.id.text_name);
        editText = dialog.findViewById(R.id.dialog_edittext);
        // Spaces are filtered out and input is capped at two characters.
        editText.setFilters(new InputFilter[]{
                new OtherUtils.SpaceFilter(),
                new OtherUtils.SpaceCharacterFilter(),
                new InputFilter.LengthFilter(2)
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isPending) return;
                // Together with the two-character cap, the button is enabled only at exactly two
                // characters: one typed character gives length 1 and disables it, and a second
                // enables it.
                if (s.toString().length() <= 1) {
                    mBtn.setEnabled(false);
                    mBtn.setAlpha(0.5f);
                } else {
                    mBtn.setEnabled(true);
                    mBtn.setAlpha(1f);
                }
            }
        });
        mBtn.setOnClickListener(this);
        getCreateGroupInfo();
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses whenever the fragment pauses, for example when the app moves to the
        // background.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_sure:
                createFansGroup();
                break;
        }
    }

    private void getCreateGroupInfo() {
        // Fetches the creation intro and the current club data, whose state chooses one of three
        // button setups below.
        String url = ApiUtils.getApiUserInfo("club_create_intro|club_data");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        CreateFansGroupIntroData data = JSON.parseObject(response.toString(), CreateFansGroupIntroData.class);
                        mIntro.setText(data.getClub_create_intro().getIntro());
                        isPending = false;
                        // State "0" is handled as pending: the submitted name is shown read-only
                        // and the button stays dimmed and disabled under the pending label.
                        if (data.getClub_data().getState().equals("0")) {
                            // Set before setText because setText fires afterTextChanged, which
                            // would otherwise enable the button for a two-character name.
                            isPending = true;
                            editText.setText(data.getClub_data().getName());
                            editText.setEnabled(false);
                            mBtn.setEnabled(false);
                            mBtn.setText(getContext().getString(R.string.pending));
                            mBtn.setBackgroundResource(R.drawable.bg_ok_btn);
                            mBtn.setAlpha(0.5f);
                        } else if (data.getClub_data().getState().equals("-1")) { // 审核失败
                            // A failed review re-enables editing and the button at once under the
                            // resubmit label; later edits go back through the text watcher.
                            editText.setEnabled(true);
                            mBtn.setEnabled(true);
                            mBtn.setText(getContext().getString(R.string.resubmit));
                            mTitle.setText(getContext().getString(R.string.audit_failure));
                            mBtn.setBackgroundResource(R.drawable.bg_ok_btn);
                        } else {
                            // Any other state leaves the enabled state to the text watcher, so the
                            // button stays disabled until two characters are typed.
                            editText.setEnabled(true);
                            mBtn.setText(getContext().getString(R.string.create_fan_club));
                            mBtn.setBackgroundResource(R.drawable.bg_ok_btn);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void createFansGroup() {
        // Uri.encode percent-escapes the typed name so it can be appended safely as the name query
        // parameter.
        String url = ApiUtils.createFansGroup("&name=" + Uri.encode(editText.getText().toString()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        CreateFansGroupData data = JSON.parseObject(response.toString(), CreateFansGroupData.class);
                        // Any status other than "err" counts as success and closes the dialog; on
                        // "err" the server's err_msg is toasted and the dialog stays open for
                        // another try.
                        if (!data.getStatus().equals("err")) {
                            dismiss();
                        } else {
                            ToastUtils.getInstance().showToast(data.getErr_msg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Single attempt with a 5 s timeout: this request changes state, so it is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
