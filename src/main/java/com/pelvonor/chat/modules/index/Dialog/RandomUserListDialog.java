/*
 * Shows a full-screen dialog with a two-column grid of recommended users, and sends a greeting to
 * the user that the adapter reports as selected. onCreate inflates the layout, sizes the window
 * and wires the views, so setData only works after that, because the adapter is created there. The
 * card starts scaled to zero and grows to full size once the adapter has reported four successful
 * image loads. Any failed load closes the dialog. The send button posts one request and dismisses
 * the dialog on success.
 */
package com.pelvonor.chat.modules.index.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.index.adpater.RandomUserListAdapter;
import com.pelvonor.chat.modules.index.model.RecommendUser;
import com.pelvonor.chat.modules.new_user.helper.MassMessageHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 随机用户列表发招呼消息
 */
public class RandomUserListDialog extends Dialog implements View.OnClickListener {

    /**
     * Created in initView, so it is null until onCreate has run; setData and chatSayHi both
     * dereference it without a check.
     */
    private RandomUserListAdapter adapter;

    private View dialog_view;

    /**
     * Counts successful image loads reported by the adapter; only the step to exactly 4 reveals
     * the card, and later loads change nothing.
     */
    private int loadImgNum = 0;

    /**
     * Uses the RecommendDatingDialog theme; the other constructors take the theme or the cancel
     * behaviour from the caller.
     */
    public RandomUserListDialog(@NonNull Context context) {
        super(context, R.style.RecommendDatingDialog);
    }
    public RandomUserListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RandomUserListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, whose findViewById calls look up views in
        // it.
        setContentView(R.layout.dialog_random_user_list);
        adaptiveWindow();
        initView();
    }

    public void initView(){
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter =  new RandomUserListAdapter(getContext());
        adapter.setOnLoadImgListener(new RandomUserListAdapter.OnLoadImgListener() {
            @Override
            public void onLoadImgSuc() {
                loadImgNum++;
                // The card was scaled to 0 in initView, so it stays invisible until the fourth
                // load: three loads keep it hidden, and the fourth sets both scales to 1.
                if(loadImgNum == 4){
                    dialog_view.setScaleX(1f);
                    dialog_view.setScaleY(1f);
                }
            }

            @Override
            public void onLoadImgFail() {
                // A single failed image load closes the whole dialog, even if other images have
                // already loaded.
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tv_btn).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                chatSayHi();
            }
        });

        dialog_view=findViewById(R.id.dialog_view);
        // Starts hidden at scale 0 so the card appears only after the images load; tapping this
        // view itself dismisses the dialog through onClick.
        dialog_view.setScaleX(0);
        dialog_view.setScaleY(0);
        dialog_view.setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        // An empty listener makes the content view handle its own taps, so they are not passed on
        // to a clickable parent such as dialog_view, which would dismiss.
        findViewById(R.id.dialog_centent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public  void chatSayHi(){
        Map<String, String> params = new ArrayMap<>();
        // The recipient is whatever the adapter currently reports as the selected user.
        params.put("to_uid", adapter.getSelectUser());
        String url = ApiUtils.chatSayHi();
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The greeting counts as sent only when showErrorCode returns false; the toast,
                // the result handling and the dismiss all depend on that check.
                if(!MySingleton.showErrorCode(getContext(), response)){
                    ToastUtils.getInstance().showToast(getContext().getString(R.string.greetings_sent_suc));
                    MassMessageHelper.handleMassResult(response);
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure is only logged: the dialog stays open and the user sees no
                // message.
                volleyError.printStackTrace();
            }
        }, params);

        // 5000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow response fails
        // once instead of sending the greeting again.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(normalPostRequest);
    }
  
    public void setData(List<RecommendUser.RecommendUserItem> recommend_user){
        // The dialog must have been created first, because the adapter is assigned in initView.
        adapter.refreshData(recommend_user);
    }

  
    private void adaptiveWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // MATCH_PARENT in both directions makes the dialog window fill the screen, leaving the
        // layout to place the card.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;   // 高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  // 宽度

        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The outer view and the close button both dismiss the dialog.
        if (id == R.id.dialog_view || id == R.id.tv_close) {
            dismiss();
        }
    }
}
