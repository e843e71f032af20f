/*
 * Dialog that offers preset greetings and sends the tapped one through the say-hi API to the
 * stored to_uid. newInstance puts the target and the greeting list into the arguments, the list as
 * a JSON string, so both survive recreation. onCreateView parses the list back into one clickable
 * row per greeting. A successful send shows a toast, hands the server reply to the listener and
 * closes the dialog; a failure leaves the dialog open.
 */
package com.pelvonor.chat.modules.new_user.dialog;

import android.os.Bundle;
import android.util.ArrayMap;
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
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 选择一条预设招呼语发给to_uid（逗号分隔的多个用户）
 */
public class AccostChatDialog extends DialogFragment {

    /**
     * Set through setOnSendGreetListener and held only in this field, so after the system
     * recreates the dialog replies are no longer passed on.
     */
    private OnSendGreetListener mListener;

    public static AccostChatDialog newInstance(String toUid, List<AccostInfoModel.AccostItem> accostList) {
        Bundle args = new Bundle();
        args.putString("to_uid", toUid);
        // Stored as a JSON string because the Bundle holds strings; onCreateView parses it back
        // into new item objects.
        args.putString("accost_list", JSON.toJSONString(accostList));
        AccostChatDialog dialog = new AccostChatDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnSendGreetListener(OnSendGreetListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accost_chat, container, false);
        LinearLayout llGreet = view.findViewById(R.id.ll_greet);
        // An empty list yields no rows, leaving only the close button.
        List<AccostInfoModel.AccostItem> items = JSON.parseArray(requireArguments().getString("accost_list"), AccostInfoModel.AccostItem.class);
        for (AccostInfoModel.AccostItem item : items) {
            TextView tv = (TextView) inflater.inflate(R.layout.adapter_accost_item, llGreet, false);
            tv.setText(item.getContent());
            // A 500 ms guard on each row, so a quick double tap does not post the same greeting
            // twice.
            tv.setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View v) {
                    sendGreet(item);
                }
            });
            llGreet.addView(tv);
        }
        view.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        return view;
    }

    private void sendGreet(AccostInfoModel.AccostItem item) {
        Map<String, String> params = new ArrayMap<>();
        params.put("to_uid", requireArguments().getString("to_uid"));
        params.put("greet_id", item.getId());
        NormalPostRequest request = new NormalPostRequest(ApiUtils.chatSayHi(), response -> {
            // A reply that arrives after the dialog has left its host is dropped, as is one
            // carrying a server error code.
            if (getContext() == null || MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            ToastUtils.getInstance().showToast(getString(R.string.greetings_sent_suc));
            if (mListener != null) {
                mListener.onSendGreet(response);
            }
            // Allows state loss because the reply can arrive after the host saved its state, when
            // a plain dismiss would throw.
            dismissAllowingStateLoss();
        }, volleyError -> MySingleton.showVolleyError(getContext(), volleyError), params);
        // 5000 ms timeout with 0 retries, so a slow reply never makes Volley post the greeting a
        // second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    public interface OnSendGreetListener {
        void onSendGreet(JSONObject result);
    }
}
