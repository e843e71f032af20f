/*
 * Feeds the home dating list, where getType() decides each row's view: type 3 is the header with
 * two avatars, an online count and animations, type 1 is an ad banner, and any other type is a
 * user card. Position 0 starts as an empty header item that setBannerData fills later.
 * firsLoadFinish keeps that header, appends the pending users and places the banner, while refresh
 * replaces or appends pages. User cards show call and chat buttons when the stored gender is not 2
 * and a greeting button otherwise, and these start a video call, open the chat screen or post a
 * greeting.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.CircleWaveRippleView;
import com.pelvonor.chat.customview.DatingMatchView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.index.model.IndexDatingListItem;
import com.pelvonor.chat.modules.new_user.helper.MassMessageHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页相亲列表
 */
public class IndexDatingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; getItemViewType reads each row's type from this list.
     */
    private List<IndexDatingListItem> mData;

    /**
     * Users handed in by initDataUsersItem and held until firsLoadFinish moves them into mData.
     * The reference is kept rather than copied, so the clear there also empties the caller's list.
     */
    private List<IndexDatingListItem> mInitUsers;

    private LayoutInflater mInflater;

    /**
     * True for every stored gender except 2, so an unset or unknown value counts as male.
     */
    private boolean mIsMale;

    /**
     * Optional ad row inserted by firsLoadFinish; null means no banner is added.
     */
    private IndexDatingListItem mBannerItem;

    public IndexDatingListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mIsMale = PreferenceManager.getInstance().getUserGender() != 2;
        mData = new ArrayList<>();
        // Position 0 is reserved for this header entry, which setBannerData updates in place.
        mData.add(IndexDatingListItem.newEmptyDatingInfoItem());
    }

    public void initBannerItem(IndexDatingListItem initBannerItem) {
        this.mBannerItem = initBannerItem;
    }

    public void initDataUsersItem(List<IndexDatingListItem> initUserItems) {
        this.mInitUsers = initUserItems;
    }

    /**
     * Must follow initDataUsersItem, because mInitUsers is dereferenced without a null check.
     */
    public void firsLoadFinish() {
        if(mData.size()>1){
            // Removes the last row size-1 times, leaving only position 0: with 8 rows, 7 are
            // removed and the header stays.
            for (int i = mData.size()-1; i > 0; i--) {
                mData.remove(mData.size()-1);
            }
        }

        mData.addAll(mInitUsers);
        // Because the list is cleared after the copy, a second call without a new
        // initDataUsersItem adds no users.
        mInitUsers.clear();

        /**
         * 插入广告
         */

        if(mBannerItem!=null){
            // With more than 5 rows the banner goes to index 5, after the header and four users: a
            // header plus 10 users puts it at 5, while a header plus 3 users (4 rows) appends it
            // at index 4.
            if(mData.size()>5){
                mData.add(5,mBannerItem);
            }else{
                mData.add(mBannerItem);
            }
        }

        notifyDataSetChanged();
    }

    public void refresh(boolean isRefresh, List<IndexDatingListItem> data) {
        // A refresh drops every row, position 0 included, so the new data decides what sits at 0
        // for setBannerData and the header.
        if (isRefresh) {
            mData.clear();
        }
        int startPos = mData.size();
        mData.addAll(data);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            // Appending announces only the new range: 12 existing rows plus 10 new ones reports
            // positions 12 to 21.
            notifyItemRangeInserted(startPos, data.size());
        }
    }

    public boolean containItem(SimpleUserInfo userInfo) {
        List<IndexDatingListItem> items = mData;
        if (items != null) {
            for (IndexDatingListItem item : items) {
                // Only type 2 rows are checked, and the match depends on SimpleUserInfo.equals.
                if (item.getType() == 2 && item.getUser().equals(userInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes into whatever row sits at position 0, so the list must not be empty. The payload 0
     * makes the bind take the partial path, which swaps images and text without touching the
     * header animations.
     */
    public void setBannerData(String girl_portrait, String boy_portrait, String online_num) {
        mData.get(0).setGirl_portrait(girl_portrait);
        mData.get(0).setMan_portrait(boy_portrait);
        mData.get(0).setOnline_count(online_num);

        notifyItemChanged(0, 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 3 gets the header and type 1 the banner; every other type, including 2, gets the
        // user card layout.
        if (viewType == 3) {
            return new IndexDatingInfoViewHolder(mInflater.inflate(R.layout.adapter_index_dating_info, parent, false));
        }else if(viewType == 1){
            return new IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder(mInflater.inflate(R.layout.index_dating_list_item_type_banner, parent, false));
        } else {
            return new IndexDataListViewHolder(mInflater.inflate(R.layout.adapter_index_dating_list_male, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An empty payload list selects the full bind, which also starts the header animations.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        IndexDatingListItem item = mData.get(position);
        // Dispatch uses the holder's class, which onCreateViewHolder chose from the same type
        // value.
        if (holder instanceof IndexDatingInfoViewHolder) {

            ((IndexDatingInfoViewHolder) holder).bindViewHolder(item.getGirl_portrait(), item.getMan_portrait(), item.getOnline_count(), payloads.size() > 0);

        }else if(holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder){
            ((IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) holder).bindViewHolder( item.getAdList(),holder.itemView.getContext());
        } else if (holder instanceof IndexDataListViewHolder) {
            // Used for every user card whatever the viewer's gender; only the set of visible
            // buttons changes.
            setupMaleDatingItem(((IndexDataListViewHolder) holder), item.getUser(), position);

        }
    }

    private void setupMaleDatingItem(IndexDataListViewHolder holder, SimpleUserInfo userInfo, int position) {
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));
        holder.tvName.setText(userInfo.getNickname());
        // The age text is the number followed by the 岁 suffix, so 25 becomes 25岁.
        holder.tvAge.setText(userInfo.getAge() + "岁");
        holder.tvCity.setText(userInfo.getCity());
        holder.tvSign.setText(userInfo.getSign());
        // An empty or null city hides the view instead of leaving a blank label.
        if (TextUtils.isEmpty(userInfo.getCity())) {
            holder.tvCity.setVisibility(View.GONE);
        } else {
            holder.tvCity.setVisibility(View.VISIBLE);
        }
        if (mIsMale) {
            holder.viewVideoCall.setVisibility(View.VISIBLE);
            holder.viewChat.setVisibility(View.VISIBLE);
            holder.viewAccost.setVisibility(View.GONE);
        } else {
            holder.viewVideoCall.setVisibility(View.GONE);
            holder.viewChat.setVisibility(View.GONE);
            holder.viewAccost.setVisibility(View.VISIBLE);
        }

        // Hidden only when is_online equals "0"; null or any other value shows the online marker.
        holder.viewOnlineStatus.setVisibility(TextUtils.equals(userInfo.getIs_online(), "0") ? View.GONE : View.VISIBLE);

        // The verified badge shows only when real_person_state is 1.
        holder.viewAuth.setVisibility(userInfo.getReal_person_state() == 1 ? View.VISIBLE : View.GONE);

        // Listeners are set on every bind because holders are recycled; each new one captures the
        // current userInfo and replaces the previous row's listener.
        holder.viewVideoCall.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                videoChat(v.getContext(), userInfo.getUid());
            }
        });
        holder.viewAccost.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                clickHi(userInfo.getUid());
            }
        });

        holder.viewChat.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                ChatActivity.navToChat(v.getContext(), userInfo.getUid(), userInfo.getNickname(), userInfo.getAvatar());
            }
        });

        holder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // The profile screen receives the uid under the "uid" extra.
                v.getContext().startActivity(new Intent(v.getContext(), HomepageActivity.class).putExtra("uid", userInfo.getUid()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class IndexDataListViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvAvatar;

        TextView tvName;

        TextView tvAge;

        TextView tvCity;

        TextView tvSign;

        View viewVideoCall;

        View viewAccost;

        View viewChat;

        View viewAuth;

        View viewOnlineStatus;

        public IndexDataListViewHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.avatar);
            tvName = itemView.findViewById(R.id.nickname);
            tvAge = itemView.findViewById(R.id.age);
            tvCity = itemView.findViewById(R.id.city);
            tvSign = itemView.findViewById(R.id.sign);
            viewAccost = itemView.findViewById(R.id.accost);
            viewVideoCall = itemView.findViewById(R.id.call);
            viewAuth = itemView.findViewById(R.id.auth_view);
            viewChat = itemView.findViewById(R.id.chat);
            viewOnlineStatus = itemView.findViewById(R.id.ll_online);
        }
    }

    /**
     * Header holder; the speed-dating click handler is attached once here rather than on each
     * bind, because it does not depend on the item.
     */
    static class IndexDatingInfoViewHolder extends RecyclerView.ViewHolder {

        public CircleWaveRippleView rippleView;
        public View dating_view;
        public TextView tv_online_num;
        public SimpleDraweeView sdv_left_avatar;
        public SimpleDraweeView sdv_right_avatar;
        public DatingMatchView dating_match_view;

        public IndexDatingInfoViewHolder(View itemView) {
            super(itemView);
            rippleView = itemView.findViewById(R.id.ripple_view);
            this.dating_match_view = itemView.findViewById(R.id.dating_match_view);
            this.dating_view = itemView.findViewById(R.id.dating_view);
            dating_view.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    // A SpeedDatingState of 3 blocks entry with a toast, and any other value opens
                    // SpeedDatingActivity. The cast requires the row's context to be a
                    // BaseActivity.
                    if (MyApplication.SpeedDatingState != 3) {
                        SpeedDatingActivity.start((BaseActivity) v.getContext());
                    } else {
                        ToastUtils.getInstance().showToast(v.getContext(), v.getContext().getResources().getString(R.string.out_room_ann));
                    }
                }
            });
            tv_online_num = itemView.findViewById(R.id.tv_online_num);
            sdv_left_avatar = itemView.findViewById(R.id.sdv_left_avatar);
            sdv_right_avatar = itemView.findViewById(R.id.sdv_right_avatar);
        }

        public void bindViewHolder( String litGirlFlag, String litBoyFlag, String onlineNum, boolean bool) {
            // Returns without binding if the layout lacks any of these three views.
            if(tv_online_num==null||sdv_left_avatar==null||sdv_right_avatar==null){
               return;
            }
            // The partial bind from setBannerData refreshes only the images and the count. The
            // full bind also formats the count with the top activity's resources and starts the
            // ripple and match animations only if they are not running, so a rebind does not
            // restart them.
            if (bool) {
                sdv_left_avatar.setImageURI(OtherUtils.getFileUrl(litGirlFlag));
                sdv_right_avatar.setImageURI(OtherUtils.getFileUrl(litBoyFlag));
                tv_online_num.setText(String.format(tv_online_num.getContext().getString(R.string.user_online), onlineNum));
            } else {
                tv_online_num.setText(String.format(MyApplication.getInstance().getTopAct().getString(R.string.user_online), onlineNum));
                sdv_left_avatar.setImageURI(OtherUtils.getFileUrl(litGirlFlag));
                sdv_right_avatar.setImageURI(OtherUtils.getFileUrl(litBoyFlag));
                if (!rippleView.isRippling())
                    rippleView.startRipple();
                if (!dating_match_view.isRunning())
                    dating_match_view.start();
            }

        }

    }

    /**
     * 发起视频通话，速配中先结束速配再呼叫
     */
    private void videoChat(Context context, String uid) {

        // Any AV chat status other than idle stops here with a long toast.
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.you_are_dating_now), Toast.LENGTH_LONG).show();
            return;
        }

        // A floating or existing room blocks the call with a toast. Otherwise, when
        // SpeedDatingState is not 0, the session is ended first and the call starts only from
        // endDating's callback.
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
        } else {
            if (MyApplication.SpeedDatingState == 0) {
                startAVCall(context, uid);
            } else {
                SpeedDatingConstants.endDating(context, () -> {
                    startAVCall(context, uid);
                });
            }
        }
    }

    private void startAVCall(Context context, String uid) {

        // Tags the call with the HOME_PAGE entry value; the last argument is passed as null.
        AVChatController.getInstance().startVideoChat(context, uid, CreateInType.HOME_PAGE.getValue(), null);
    }

    /**
     * Posts a greeting to to_uid. On success the response goes to MassMessageHelper before the
     * chat screen opens on the current top activity.
     */
    private void clickHi(String to_uid) {
        Map<String, String> params = new ArrayMap<>();
        params.put("to_uid", to_uid);
        String url = ApiUtils.clickHi();
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The adapter holds no Context field, so both the error display and the navigation
                // use the top activity from MyApplication.
                if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                    MassMessageHelper.handleMassResult(response);
                    ChatActivity.navToChat(MyApplication.getInstance().getTopAct(), to_uid);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the dialog's greeting, failures here are shown to the user through
                // showVolleyError.
                MySingleton.showVolleyError(MyApplication.getInstance().getTopAct(), volleyError);
            }
        }, params);

        // Same policy as the dialog's greeting: a 5000 ms timeout and zero retries.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(normalPostRequest);
    }

}
