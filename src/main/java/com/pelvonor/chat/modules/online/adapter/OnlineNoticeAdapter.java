/*
 * Adapter for the online-notice list: each row is one OnlineUsers batch showing its creation time,
 * a wrapping layout of its users' nicknames backed by a nested OnLineUserAdapter, and a say-hi
 * button. The data is a private copy filled from the constructor, refresh or add, kept to 62
 * entries like OnlineUsersManager.MAX_COUNT. Pressing say-hi joins the row's user ids, fetches the
 * greet settings and opens either a greeting dialog for those users or, when no settings come
 * back, the mass-texting screen.
 */
package com.pelvonor.chat.modules.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.new_user.dialog.AccostChatDialog;
import com.pelvonor.chat.modules.new_user.helper.MassMessageHelper;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineNoticeAdapter extends RecyclerView.Adapter<OnlineNoticeAdapter.OnlineNoticeHolder>{

    /**
     * Own list, not the caller's, so changes to the manager's list reach this adapter only through
     * add or refresh.
     */
    private List<OnlineUsers> mData;
    private LayoutInflater mInflater;

    public OnlineNoticeAdapter(Context context , List<OnlineUsers> datas) {
        mData = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        mData.addAll(datas);
    }

    public void add(OnlineUsers onlineUsers)
    {
        if (null == onlineUsers)
            return;
        // Same cap as OnlineUsersManager.MAX_COUNT; at capacity the oldest row is removed and the
        // whole list redrawn, since every position shifts down by one, then the new row is
        // reported as inserted at the end.
        if (mData.size() == 62)
        {
            mData.remove(0);
            notifyDataSetChanged();
        }
        mData.add(onlineUsers);
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * Clears before copying, so datas replaces the rows rather than extending them.
     */
    public void refresh(List<OnlineUsers> datas) {
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OnlineNoticeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnlineNoticeHolder(mInflater.inflate(R.layout.adapter_online_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineNoticeHolder holder, final int position) {
        OnlineUsers onlineNotice = mData.get(position);
        holder.mTimestamp.setText(TimeUtil.getChatTimeStrMill(onlineNotice.getCreated_at_ms()));
        // Each holder owns its nested adapter, so rebinding a recycled holder just swaps in this
        // batch's user list.
        holder.mAdapter.refresh(onlineNotice.getUser_list());
        holder.mViewSayHi.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // The loading popup shown here is hidden in both the response and the error
                // callback.
                PopLoading.getInstance().show(v.getContext());
                // Computed when the button is pressed, from the position captured at bind time.
                final String selectUser = getSelectUser(position);
                String url = ApiUtils.getApiUserInfo("greet_setting");
                // With a null body this Volley request is sent as a GET.
                JsonObjectRequest request = new JsonObjectRequest(url
                        , null
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(v.getContext());
                            // Only when showErrorCode returns false is the body parsed.
                            if (!MySingleton.showErrorCode(v.getContext(),response)) {
                                AccostInfoModel mAccostInfoModel = JSONUtil.fromJSON(response, AccostInfoModel.class);
                                List<AccostInfoModel.AccostItem> accostList = mAccostInfoModel.getGreet_setting();
                                if (accostList.size() > 0) {
                                    AccostChatDialog dialog = AccostChatDialog.newInstance(selectUser, accostList);
                                    // The button's context must be an AppCompatActivity for this
                                    // cast; the dialog receives the comma-joined ids and the
                                    // fetched greetings, and each send result goes to
                                    // MassMessageHelper.handleMassResult.
                                    dialog.show(((AppCompatActivity)v.getContext()).getSupportFragmentManager(), "accost");
                                    dialog.setOnSendGreetListener(result -> MassMessageHelper.handleMassResult(result));
                                } else {
                                    v.getContext().startActivity(new Intent(v.getContext(), MassTextingCustomActivity.class));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from parsing, the cast or showing the dialog is
                            // printed and otherwise dropped; the popup has already been hidden.
                            e.printStackTrace();
                        }
                    }
                }
                        , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(v.getContext());
                        error.printStackTrace();
                    }
                });
                // Five-second initial timeout with up to three retries.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                MySingleton.getInstance().getRequestQueue().add(request);
            }
        });
    }

    /**
     * Joins the ids of the row's users with commas and strips the trailing comma: for ids 7 and 9
     * the loop builds "7,9," and the substring returns "7,9". Returns null when there are no rows
     * or the row has no users.
     */
    public String getSelectUser(int position) {
        String user_id = "";
        if (mData.size() > 0 && mData.get(position).getUser_list().size() > 0) {
            List<OnlineUsers.UserItem> userItemList = mData.get(position).getUser_list();
            for (int i = 0; i < userItemList.size(); i++) {
                user_id += userItemList.get(i).getId();
                user_id += ",";
            }
            return user_id.substring(0, user_id.length() - 1);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class OnlineNoticeHolder extends RecyclerView.ViewHolder {
        public TextView mTimestamp;
        public View mViewSayHi;
        public RecyclerView mRecyclerView;
        public OnLineUserAdapter mAdapter;

        public OnlineNoticeHolder(View itemView) {
            super(itemView);
            mViewSayHi = itemView.findViewById(R.id.ll_say_hi);
            mTimestamp = (TextView) itemView.findViewById(R.id.timestamp);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            FlexboxLayoutManager mFlexboxLayoutManager = new FlexboxLayoutManager(MyApplication.getInstance()); //创建FlexboxLayoutManager实例
            mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW); //设置主轴排列方式
            mFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP); //设置是否换行
            mFlexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START); //设置项目内容的排列的对齐方式
            // Created once per holder and fed later by onBindViewHolder through refresh.
            mAdapter = new OnLineUserAdapter();
            mRecyclerView.setLayoutManager(mFlexboxLayoutManager); //将 LayoutManager 设置给 RecyclerView
            mRecyclerView.setAdapter(mAdapter); //将适配器设置给RecyclerView
        }
    }
}
