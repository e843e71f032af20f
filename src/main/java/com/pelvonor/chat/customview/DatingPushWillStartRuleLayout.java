/*
 * Shows a dating rules panel. Once its children are inflated, it requests the user's today_stat,
 * room_cover and dating_rules fields, parses the reply into a User, and binds it into the score
 * line, the rules text and the cover area. Tapping the cover frame or its label opens an image
 * picker with cropping. The cropped bitmap is uploaded through UploadTaskManager, the returned
 * file name is saved as room_cover through the user-set API, and only then does the cover view
 * switch to the new image. A shared loading popup stays up while the upload and save are in flight
 * and is hidden on the failure and success paths.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.htmlcontent.HtmlSpannableStringBuilder;
import com.pelvonor.chat.customview.htmlcontent.HtmlUrlSpanClickListener;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DatingPushWillStartRuleLayout extends LinearLayout implements View.OnClickListener, HtmlUrlSpanClickListener {

    /**
     * Format string with one %s slot, which bindData fills with the score string or the "0"
     * fallback.
     */
    private static final String SCORE_FORMAT = "今日已赚取%s积分";

    private TextView mTvTip;
    private TextView mTvTodayScore;
    private TextView mTvAddUpdateCover;
    private ImageView mIvCameraIcon;
    private SimpleDraweeView mCoverView;
    private ProgressBar mProgressBar;
    private View mViewRulesContainer;

    public DatingPushWillStartRuleLayout(Context context) {
        super(context);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the panel into this view itself, so the child lookups in onFinishInflate find views
     * that are already attached.
     */
    private void init() {
        inflate(getContext(), R.layout.dating_push_rule_layout, this);
        setOrientation(VERTICAL);

    }

    /**
     * The picker calls this with the cropped bitmap; the ratio argument is not read. It shows the
     * loading popup, then queues the bitmap as an upload task whose callback drives the rest of
     * the cover change.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().show(getContext());
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    // A null or empty list, a null first item, or a first item without a file name
                    // counts as a failed upload; only the first item is used after this check.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null ||
                            (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(getContext());
                        ToastUtils.getInstance().showToast(getContext(), "上传文件失败");
                        return;
                    }
                    final UploadFile uploadFile = fileItems.get(0);
                    // Builds the user-set query from the stored user id, the key room_cover and
                    // the uploaded file name; for example, uid 42 and file a.jpg give
                    // "&uid=42&key=room_cover&value=a.jpg".
                    String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=room_cover&value=" + uploadFile.getFile_name());
                    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject jsonObject) {
                            try {
                                PopLoading.getInstance().hide(getContext());
                                if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                                    ((Activity) DatingPushWillStartRuleLayout.this.getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PopLoading.getInstance().hide(getContext());
                                            uploadCoverSucced(uploadFile.getFile_name());
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PopLoading.getInstance().hide(getContext());
                            ToastUtils.getInstance().showToast(getContext(), "图片上传失败，请重新尝试");
                        }
                    });
                    // A 5 second timeout, up to 3 retries, and a backoff multiplier of 1.0, so
                    // every attempt keeps the same 5 second timeout.
                    request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }

                @Override
                public void onFailure(int taskId, int code, int retryCount) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext(), "图片上传失败，请重新尝试");
                }
            });
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTip = findViewById(R.id.tv_rule_tile);
        mTvTodayScore = findViewById(R.id.tv_today_score);
        mTvAddUpdateCover = findViewById(R.id.tv_addupdate_cover);

        mIvCameraIcon = findViewById(R.id.iv_icon);
        mCoverView = findViewById(R.id.sdv_cover);
        mProgressBar = findViewById(R.id.progress_bar);
        // Both the frame around the cover and its label open the picker; onClick matches either
        // id.
        findViewById(R.id.fl_addupdate_corver).setOnClickListener(this);
        findViewById(R.id.tv_addupdate_cover).setOnClickListener(this);

        mViewRulesContainer = findViewById(R.id.ll_rule_container);
        // Loading starts here, so each inflation of this view triggers one user-info request.
        initData();
    }

    public void bindData(User user) {
        mViewRulesContainer.setVisibility(VISIBLE);
        // Falls back to "0" when today_stat is missing, when its money is empty, or when it is the
        // text null in any case; for example, money "NULL" shows 0 and money "15" shows 15.
        String score = user.getToday_stat() == null || TextUtils.isEmpty(user.getToday_stat().getMoney()) || "null".equalsIgnoreCase(user.getToday_stat().getMoney()) ? "0" : user.getToday_stat().getMoney();
        mTvTodayScore.setText(String.format(SCORE_FORMAT, score));
        // The rules HTML becomes spans whose link clicks call onUrlClick on this view.
        // LinkMovementMethod makes the links clickable, and the transparent highlight hides the
        // press tint.
        SpannableStringBuilder spannable = HtmlSpannableStringBuilder.translateToSpannableString(getContext(), user.getDating_rules(), this);
        mTvTip.setText(spannable);
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTvTip.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // An empty room_cover shows the camera placeholder and the add label; otherwise the cover
        // image loads from its file URL and the label offers a change.
        if (TextUtils.isEmpty(user.getRoom_cover())) {
            mCoverView.setVisibility(GONE);
            mIvCameraIcon.setVisibility(VISIBLE);
            mTvAddUpdateCover.setText("添加封面");
        } else {
            mCoverView.setVisibility(VISIBLE);
            mIvCameraIcon.setVisibility(GONE);
            mCoverView.setImageURI(OtherUtils.getFileUrl(user.getRoom_cover()));
            mTvAddUpdateCover.setText("修改封面");
        }
    }

    private void requestTask() {
        String url = ApiUtils.getApiUserInfo("live_banner_index|gender");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> MySingleton.showErrorCode(getContext(), response), volleyError -> {

        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_addupdate_corver:
            case R.id.tv_addupdate_cover:
                uploadCover();
                break;
        }
    }

    /**
     * Runs on the UI thread after the server accepts the new room_cover, and mirrors the
     * filled-cover branch of bindData.
     */
    private void uploadCoverSucced(String file_name) {
        mCoverView.setImageURI(OtherUtils.getFileUrl(file_name));
        mCoverView.setVisibility(VISIBLE);
        mIvCameraIcon.setVisibility(GONE);
        mTvAddUpdateCover.setText(R.string.change_cover);
    }

    /**
     * Requires the context to be an Activity; the crop result arrives in
     * onImageCropCompleteCoverListener.
     */
    private void uploadCover() {
        AndroidImagePicker.getInstance().pickAndCrop((Activity) getContext(), true, 1024, onImageCropCompleteCoverListener, true);
    }

    /**
     * Every link in the rules text gets the same toast; the url is not read.
     */
    @Override
    public void onUrlClick(String url) {
        ToastUtils.getInstance().showToast("领取任务");
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("today_stat|room_cover|dating_rules");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The progress bar is hidden whatever the outcome, before the reply body is
                // checked.
                mProgressBar.setVisibility(GONE);
                try {
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        User data = JSON.parseObject(jsonObject.toString(), User.class);
                        bindData(data);
                    } else {
                        // A server error code leaves the panel unbound; parse or bind exceptions
                        // are only printed.
                        ToastUtils.getInstance().showToast("加载失败，点此重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mProgressBar.setVisibility(GONE);
            }
        });
        // No retries for the initial load, unlike the 3 retries used when saving the cover.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
