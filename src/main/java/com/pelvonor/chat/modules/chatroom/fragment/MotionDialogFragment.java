/*
 * Shows a bottom-sheet dialog for picking a motion. The fragment builds the Dialog itself, links
 * the MotionPickerView back to the fragment, and then loads the motion list. A successful response
 * is cached in the fragment, so each later dialog creation on the same instance redraws the grid
 * from that cache without another request. A failed load is shown to the user and is tried again
 * on the next creation.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.session.motion.MotionPickerView;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MotionDialogFragment extends DialogFragment {

    private MotionPickerView motionPickerView;
    private boolean isDataInitialized = false;
    private List<MotionList.MotionItem> motionItemList = new ArrayList<>();

    public long length;
    public long motionTime;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog gets no title bar and closes on an outside touch. Its window spans the full
        // width, wraps its content height and sits at the bottom.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.room_dialog_fragment_motion);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            // The window background is made transparent so only the layout's own background shows.
            window.setBackgroundDrawableResource(R.color.transparent);
            window.getAttributes().windowAnimations = R.style.beautyDialogAnim;
        }

        // The view is looked up after setContentView, because the content only exists from that
        // point on.
        motionPickerView = dialog.findViewById(R.id.motion_picker_view);
        motionPickerView.measure(0, 0);
        motionPickerView.setMotionDialogFragment(this);
        // The picker is shown before initData, so its motion view can receive cached data at once.
        motionPickerView.show();

        initData();

        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Calls made while the fragment is already added are ignored, so the same fragment is
        // never added twice.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    private void initData() {
        // With data cached, the grid is redrawn from memory without a network request. An empty
        // cached list leaves the grid untouched.
        if (isDataInitialized) {
            if (motionItemList != null && motionItemList.size() > 0 && motionPickerView.getMotionView() != null) {
                motionPickerView.getMotionView().showMotionGridView(motionItemList);
            }
            return;
        }

        String url = ApiUtils.getApiUserInfo(MotionList.REQUEST_CODE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            MotionList motionList = JSON.parseObject(response.toString(), MotionList.class);
                            motionItemList = motionList.getMotion_list();
                            // This is only set after a successful parse. A network or parse
                            // failure leaves it false, so the next dialog creation requests the
                            // list again.
                            isDataInitialized = true;

                            if (motionItemList != null && motionItemList.size() > 0 && motionPickerView.getMotionView() != null) {
                                motionPickerView.getMotionView().showMotionGridView(motionItemList);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse failures are wrapped in a ParseError so they go through the
                            // same user-facing error display as network failures.
                            MySingleton.showVolleyError(MyApplication.applicationContext, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(MyApplication.applicationContext, error);
            }
        });
        // 5-second timeout with up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Returns the current list object. It is empty until the first successful load and is
     * replaced, not refilled, by that load.
     */
    public List<MotionList.MotionItem> getMotionItemList() {
        return motionItemList;
    }

}
