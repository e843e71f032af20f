/*
 * Builds the panel shown before a broadcast starts, inflated straight into a given root view. The
 * constructor binds the views and then fetches the user's info; that response fills in the cover,
 * may show a real-name authentication dialog, and records the first live tag. The start button
 * checks the network, the room-entry state and the agreement box in turn. It then starts a share
 * if a platform was picked, and asks the RoomController's room helper to start live. The shared
 * fields tie the steps together: mSetCover is set by a successful cover upload, shareTo by the
 * share checkboxes, and from decides how exit closes.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.auth.PreAuthActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.share.ShareHelper;
import com.pelvonor.chat.thridparty.share.ShareInfo;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开启直播面板
 */
public class StartLiveLayout implements View.OnClickListener {
    /**
     * 标签页
     */
    private static final int TAB_VIDEO = 0;
    private static final int TAB_DATING = 1;
    private static final int TAB_PARTY = 2;

    /**
     * Serves as the context for inflating, strings, toasts and launching screens; share() also
     * casts it to BaseRoomActivity for QQ sharing, so QQ sharing needs that type.
     */
    private Activity activity;
    /**
     * Becomes true only after a cover is uploaded and saved through this panel; a cover already
     * returned by getTag leaves it false. startVideoLive reads it to choose whether to show
     * loading first.
     */
    public boolean mSetCover = false;
    public SimpleDraweeView imageView_avatar;
    public TextView changeCoverHintView;
    public CheckBox checkbox_agreement;
    public ImageButton imageButton_close;
    public ImageButton imageButton_camera;
    public View viewBeauty;
    public View relativeLayout_avatar;
    /**
     * Holds the first entry of live_tags_raw from the user-info response; it stays null when that
     * array is missing or empty.
     */
    public String currentTag;
    /**
     * When this is "live", exit closes the room activity; any other value routes exit through
     * closeFromVoice. It is also passed on to startLive, and is read at the moment of use, so
     * setFrom takes effect for later calls.
     */
    private String from = "live";
    private int mCurrentFocusIndex = 0;
    /**
     * 分享到指定平台
     */
    private ShareTo shareTo;
    /**
     * Floating label that names the chosen platform; setShareLocation centres it over the checkbox
     * that was tapped.
     */
    private ConstraintLayout mShareSelecteLayout;
    private TextView mTvShareSelecte;
    private CheckBox mCbShareToMoment;
    private CheckBox mCbShareToWechat;
    private CheckBox mCbShareToQQ;
    private CheckBox mCbShareToQzon;
    public TextView button_start;
    public TextView mTvRules;
    /**
     * Set to "live" by onStartLive just before startVideoLive, then forwarded to startLive.
     */
    private String mStartType = "live";
    /**
     * inflate with a non-null parent attaches the layout and returns that parent, so this is the
     * passed root itself; visibility changes and view lookups therefore act on the whole root.
     */
    private View mRootView;

    public StartLiveLayout(Activity activity, View root) {
        this.activity = activity;
        // The getTag callback writes to views that initViews binds, so initViews must run first.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.start_live_layout, (ViewGroup) root);
        initViews();
        getTag();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return mRootView.getVisibility();
    }

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private void initViews() {
        View statusBarView = findViewById(R.id.statusBarView);
        // On KitKat and newer the spacer gets a top margin. It is 0 on Lollipop+ devices without a
        // notch, and the full status bar height on KitKat or on notched screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarView
                    .getLayoutParams();
            int statusBarHeight = OtherUtils.getStatusBarHeight(statusBarView.getContext());
            layoutParams.topMargin = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(activity))
                    ? 0
                    : statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);
        }

        mShareSelecteLayout = (ConstraintLayout) findViewById(R.id.share_selecte_layout);
        mTvShareSelecte = (TextView) findViewById(R.id.tv_share_selecte);
        mCbShareToMoment = (CheckBox) findViewById(R.id.cb_moments);
        mCbShareToWechat = (CheckBox) findViewById(R.id.cb_wechat);
        mCbShareToQQ = (CheckBox) findViewById(R.id.cb_qq);
        mCbShareToQzon = (CheckBox) findViewById(R.id.cb_zone);

        // With shareTo starting at null, nothing is shared unless a checkbox is tapped.
        shareTo = null;
        // A CheckBox toggles itself before its click listener runs, so isChecked here is the new
        // state: true means the user just selected it.
        View.OnClickListener shareClickListener = (v) -> {
            CheckBox cb = (CheckBox) v;
            // 点击已选中则取消分享, 点击未选中则选中分享且其它分享取消选中
            if (cb.isChecked()) {
                // Clears all four boxes and then rechecks the tapped one, so at most one platform
                // stays selected.
                mCbShareToMoment.setChecked(false);
                mCbShareToWechat.setChecked(false);
                mCbShareToQQ.setChecked(false);
                mCbShareToQzon.setChecked(false);

                cb.setChecked(true);
                mShareSelecteLayout.setVisibility(View.INVISIBLE);
                // Starts as the moment string, so the cb_moments case needs no assignment of its
                // own.
                int shareToStringId = R.string.share_to_moment_t;
                switch (v.getId()) {
                    case R.id.cb_moments:
                        shareTo = ShareTo.TIMELINE;
                        break;
                    case R.id.cb_qq:
                        shareToStringId = R.string.share_to_qq_t;
                        shareTo = ShareTo.QQ;
                        break;
                    case R.id.cb_wechat:
                        shareToStringId = R.string.share_to_wechat_t;
                        shareTo = ShareTo.WECHAT;
                        break;
                    case R.id.cb_zone:
                        shareToStringId = R.string.share_to_qzon_t;
                        shareTo = ShareTo.QQ_ZONE;
                        break;
                    default:
                        shareTo = null;
                        break;
                }
                mTvShareSelecte.setText(activity.getString(shareToStringId));
                // Posting defers positioning until after the new label text has been laid out, so
                // the measured size used for centring fits that text.
                mTvShareSelecte.post(() -> setShareLocation(v));
            } else {
                // Unselecting clears the platform and hides the label, leaving no box checked.
                shareTo = null;
                cb.setChecked(false);
                mShareSelecteLayout.setVisibility(View.INVISIBLE);
            }
        };

        mCbShareToMoment.setOnClickListener(shareClickListener);
        mCbShareToWechat.setOnClickListener(shareClickListener);
        mCbShareToQQ.setOnClickListener(shareClickListener);
        mCbShareToQzon.setOnClickListener(shareClickListener);

        relativeLayout_avatar = findViewById(R.id.relative_avatar);
        imageView_avatar = (SimpleDraweeView) findViewById(R.id.imageView_avatar);
        changeCoverHintView = (TextView) findViewById(R.id.changeCoverHint);
        checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);
        initAgreement();
        button_start = (TextView) findViewById(R.id.button_start);
        button_start.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // The checks run in order: no network shows a toast; a room that was not entered
                // successfully returns with no message; an unticked agreement shows a toast
                // instead of starting.
                if (!OtherUtils.isNetworkAvailable(activity)) {
                    ToastUtils.getInstance().showToast(activity,
                            activity.getString(R.string.network_unavailable));
                    return;
                }
                if (!RoomController.getInstance().isRoomInSuc()) {
                    return;
                }

                if (checkbox_agreement.isChecked()) {
                    onStartLive();
                } else {
                    ToastUtils.getInstance().showToast(activity,
                            activity.getResources().getString(R.string.start_live_agreement_toast));
                }
            }
        });
        relativeLayout_avatar.setOnClickListener(this);
        imageButton_close = (ImageButton) findViewById(R.id.imageButton_close_room);
        imageButton_camera = (ImageButton) findViewById(R.id.imageButton_camera);
        viewBeauty = findViewById(R.id.ll_beauty);
        imageButton_close.setOnClickListener(this);
        imageButton_camera.setOnClickListener(this);
        viewBeauty.setOnClickListener(this);

        mTvRules = (TextView) findViewById(R.id.tv_rules);

        // Resets the controller's start-room source to 0 each time a panel is built.
        RoomController.getInstance().setStartRoomFrom(0);
    }

    /**
     * 初始化主播协议
     */
    public void initAgreement() {
        // Only the part of the sentence that matches the agreement title becomes a link; if the
        // title is not found in it, the sentence is shown with no link.
        String anchor_agreement = activity.getString(R.string.anchor_agreement);
        String agree_broadcaster_agreement = activity.getString(R.string.agree_broadcaster_agreement);
        SpannableString spannableString = new SpannableString(agree_broadcaster_agreement);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppChromeActivity.showWebView(activity,
                        activity.getString(R.string.anchor_agreement), ApiUtils.getApiUserAgreementGirl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The underline is turned off, but the other draw settings from super still apply.
                ds.setUnderlineText(false);
            }
        };
        int startIndex = agree_broadcaster_agreement.indexOf(anchor_agreement);
        if (startIndex != -1) {
            spannableString.setSpan(clickSpan, startIndex, startIndex + anchor_agreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        checkbox_agreement.setText(spannableString);
        // ClickableSpan receives taps only with LinkMovementMethod; a highlight colour of 0 is
        // transparent, so tapping the link leaves no coloured background.
        checkbox_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        checkbox_agreement.setHighlightColor(0);
    }

    /**
     * 设置分享选择框位置
     *
     * @param view 点击组件
     */
    private void setShareLocation(View view) {
        if (view != null) {
            // When the label has not been laid out yet, measure(0, 0) uses UNSPECIFIED specs so
            // its natural width and height can be read.
            if (mShareSelecteLayout.getMeasuredWidth() == 0) {
                mShareSelecteLayout.measure(0, 0);
            }

            int[] position = new int[2];
            view.getLocationInWindow(position);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mShareSelecteLayout
                    .getLayoutParams();
            if (OtherUtils.isRTL()) {
                // Measured from the right edge, which is where the popup is placed from in RTL.
                layoutParams.rightMargin = mRootView.getWidth() - (position[0] + view.getMeasuredWidth() / 2) -
                        mShareSelecteLayout.getMeasuredWidth() / 2;
            } else {
                // Centres the label over the tapped view. For example, a view at x=300 with width
                // 80 and a label 200 wide gives 300 + 40 - 100 = 240.
                layoutParams.leftMargin = position[0] + view.getMeasuredWidth() / 2 -
                        mShareSelecteLayout.getMeasuredWidth() / 2;
            }
            // Places the label's bottom at the view's top, then moves it down by 10dp so it
            // overlaps the view. For example, y=500, height 60 and 10dp=30px gives 470.
            layoutParams.topMargin = position[1] - mShareSelecteLayout.getMeasuredHeight() + OtherUtils.dpToPx(10);
            mShareSelecteLayout.setLayoutParams(layoutParams);
            // The label is shown only when the view reported a non-zero x; at x=0 it stays hidden,
            // though its margins are already set.
            if (position[0] != 0) {
                mShareSelecteLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A null view just hides the label.
            mShareSelecteLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void getTag() {
        // Requests five user fields in one call, separated by pipes.
        String url = ApiUtils.getApiUserInfo("room_cover|is_pre_auth|show_phone|live_tags_raw|phone");
        JsonObjectRequest tagsRequest = new JsonObjectRequest(url, null, response -> {
            // If showErrorCode reports an error, nothing in the panel is updated.
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            String room_cover = response.optString("room_cover");
            // A stored cover is loaded and cropped to fill the frame. Without one, a placeholder
            // drawable is centred inside and the hint asks the user to add a cover.
            if (room_cover != null && !room_cover.isEmpty()) {
                imageView_avatar.setImageURI(OtherUtils.getFileUrl(room_cover));
                imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                changeCoverHintView.setText(R.string.change_cover);
            } else {
                imageView_avatar.setImageResource(R.drawable.zhibojian_kaishi_xiangji);
                imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                changeCoverHintView.setText(R.string.add_cover);
            }

            // The auth check runs only while the panel is visible. A missing is_pre_auth defaults
            // to 1, which shows no dialog.
            if (getVisibility() == View.VISIBLE) {
                int is_pre_auth = response.optInt("is_pre_auth", 1);
                int show_phone = response.optInt("show_phone", 0);
                String phone = response.optString("phone");
                showAuthDialog(is_pre_auth, show_phone, phone);
            }

            JSONArray tags = response.optJSONArray("live_tags_raw");
            if (tags != null && tags.length() != 0) {
                currentTag = tags.optString(0, null);
            }
        }, error -> {
            MySingleton.showVolleyError(activity, error);
        });
        // 5000 ms timeout with no retries.
        tagsRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(tagsRequest);
    }

    public void onStartLive() {
        // The share request runs on its own; starting live does not wait for it or depend on its
        // result.
        if (shareTo != null) {
            share();
        }
        mStartType = "live";
        startVideoLive();
    }

    private void startDating() {
        // Leaves the panel through the same exit logic as the close button before opening speed
        // dating in a new task.
        exit();
        Intent intent = new Intent(activity, SpeedDatingActivity.class);
        intent.putExtra("from", "start_from_room");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void startParty() {
        startVideoLive();
    }

    private void startVideoLive() {
        // With a saved cover it starts at once; otherwise the room helper's loading is shown first
        // and startLive gets false.
        if (mSetCover) {
            startLive(true);
        } else {
            showLoading();
            startLive(false);
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Fetches the server's share_info JSON string and parses it into a ShareInfo. The platform
        // is read from shareTo when the response arrives, not when the request is made.
        final long userId = PreferenceManager.getInstance().getUserId();
        final String title = activity.getResources().getString(com.lihang.R.string.app_name);
        String url = ApiUtils.getApiUserInfo("share_info&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest previewRequest = new JsonObjectRequest(url, null, response -> {
            try {
                String share_info = response.optString("share_info");
                ShareInfo shareInfo = JSON.parseObject(share_info, ShareInfo.class);
                if (shareInfo != null) {
                    // The third argument is 0 for WECHAT and QQ and 1 for TIMELINE and QQ_ZONE;
                    // any other value shares nothing.
                    switch (shareTo) {
                        case WECHAT:
                            ShareHelper.shareToWechat(activity, userId, 0, shareInfo);
                            break;
                        case TIMELINE:
                            ShareHelper.shareToWechat(activity, userId, 1, shareInfo);
                            break;
                        case QQ:
                            ShareHelper.shareToQQ(((BaseRoomActivity) activity).getQqLoginHelper(), userId, 0, title,
                                    shareInfo);
                            break;
                        case QQ_ZONE:
                            ShareHelper.shareToQQ(((BaseRoomActivity) activity).getQqLoginHelper(), userId, 1, title,
                                    shareInfo);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // 5000 ms timeout with up to 3 retries, unlike getTag's zero.
        previewRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(previewRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_avatar:
                // When SpeedDatingState is 0 the picker opens at once; otherwise dating is ended
                // first and the picker opens from that callback.
                if (MyApplication.SpeedDatingState == 0) {
                    pickAndCrop();
                } else {
                    SpeedDatingConstants.endDating(activity, () -> {
                        pickAndCrop();
                    });
                }
                break;
            case R.id.imageButton_close_room:
                exit();
                break;
            case R.id.imageButton_camera:
                switchCamera();
                break;
            case R.id.ll_beauty:
                // The beauty panel opens only when wtEnabled is set; otherwise a version check for
                // beauty support runs instead.
                if (MyApplication.wtEnabled) {
                    showBeautyPanel();
                } else {
                    CheckUpdateVersionHelper.checkBeautyVersion(activity);
                }
                break;
        }
    }

    private void pickAndCrop() {
        // The cropped result comes back through onImageCropCompleteListener, which uploads it.
        AndroidImagePicker.getInstance().pickAndCrop(activity, true, 1024,
                onImageCropCompleteListener, true);

    }

    /**
     * Uploads the cropped bitmap, then saves the returned file name as the user's room_cover. The
     * loading shown at the start is hidden on every outcome: an invalid upload result, a save
     * response, a save error, or an upload failure.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {

        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().show(activity);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    // The upload counts as failed when the list is null or empty, the first item
                    // is null, or its file name is null or empty.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null
                            || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(activity);
                        ToastUtils.getInstance().showToast(activity, "上传文件失败");
                        return;
                    }
                    UploadFile uploadFile = fileItems.get(0);
                    // The save endpoint takes a key/value pair; here the key is room_cover and the
                    // value is the uploaded file name.
                    HashMap<String, String> map = new HashMap();
                    map.put("key", "room_cover");
                    map.put("value", uploadFile.getFile_name());
                    String url = ApiUtils.getApiUserSet();
                    NormalPostRequest loginRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(activity);
                                // On "ok" the new cover is written to the cached user, to the room
                                // state when one exists, and to the preview, and mSetCover is set
                                // so startVideoLive skips the loading step.
                                if (response.getString("status").equalsIgnoreCase("ok")) {
                                    UserHelper.getInstance().getUser().setRoom_cover(uploadFile.getFile_name());
                                    if(getRoomStateInfo() != null){
                                        getRoomStateInfo().setRoom_cover(uploadFile.getFile_name());
                                    }
                                    imageView_avatar.setImageURI(OtherUtils.getFileUrl(uploadFile.getFile_name()));
                                    imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    changeCoverHintView.setText(R.string.change_cover);
                                    mSetCover = true;
                                } else {
                                    String err_code = response.getString("err_code");
                                    String err_msg = response.getString("err_msg");
                                    // The uid_or_token_err code shows no toast; any other error
                                    // code shows the server's err_msg.
                                    if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                                    } else {
                                        ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(activity);
                            MySingleton.showVolleyError(activity, error);
                        }
                    }, map);
                    loginRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

                    MySingleton.getInstance().getRequestQueue().add(loginRequest);
                }

                @Override
                public void onFailure(int taskId, int errorCode, int progress) {
                    // The failure callback shows its toast and hides loading inside runOnUiThread.
                    activity.runOnUiThread(() -> {
                        PopLoading.getInstance().hide(activity);
                        ToastUtils.getInstance().showToast(activity, activity.getString(R.string.server_error_upload));
                    });
                }
            });
        }

    };

    /**
     * The close button and startDating both come here; from picks between closing the room
     * activity and the voice close path.
     */
    private void exit() {
        if ("live".equals(from)) {
            closeRoom();
        } else {
            closeFromVoice();
        }
    }

    private void closeFromVoice() {
        RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
    }

    /**
     * 房间状态信息
     */
    private RoomStateInfo getRoomStateInfo() {
        // May return null; the upload success path checks for that before writing the cover.
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void showLoading() {
        RoomController.getInstance().getBaseRoomHelper().showLoading();
    }

    private void startLive(boolean mSetCover) {
        // The parameter hides the field of the same name; callers pass mSetCover's value
        // explicitly.
        RoomController.getInstance().getBaseRoomHelper().startLive(mSetCover, from, mStartType);
    }

    private void pauseCamera() {
        RoomController.getInstance().getRoomManager().pauseCamera();
    }

    private void closeRoom() {
        // Closes the room, finishes the helper's activity if it has one, then clears the
        // reference. The order ensures finish runs before the helper drops the activity.
        RoomController.getInstance().getBaseRoomHelper().onClose();
        if (RoomController.getInstance().getBaseRoomHelper().getActivity() != null) {
            RoomController.getInstance().getBaseRoomHelper().getActivity().finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    private void showBeautyPanel() {
        RoomController.getInstance().getBaseRoomHelper().showBeautyPanel();
    }

    private void switchCamera() {
        RoomController.getInstance().getRoomManager().switchCamera();
    }

    /**
     * The dialog appears only when is_pre_auth is exactly 0; confirming opens PreAuthActivity with
     * the phone number as the "phone" extra.
     */
    private void showAuthDialog(int is_pre_auth, int show_phone, String phone) {
        if (is_pre_auth == 0) {
            PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                    .setNoText(activity.getString(R.string.cancel))
                    .setYesText(activity.getString(R.string.go_authenticate))
                    .setText("国家网络直播实名制规定，直播需完成实名认证。")
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, PreAuthActivity.class);
                            i.putExtra("phone", phone);
                            activity.startActivity(i);
                        }
                    })
                    .show(activity);
        }
    }

    /**
     * 分享对象
     */
    private enum ShareTo {
        TIMELINE,
        WECHAT,
        QQ,
        QQ_ZONE,
        NONE
    }

}
