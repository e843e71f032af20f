/*
 * Loads the signed-in user's profile and lets them edit it field by field. onCreate builds the
 * views, then requestData fetches the user along with province and city lists, and setupData fills
 * every row from the shared user model. Height, marriage, city and birthday are edited in dialogs
 * and posted one field at a time to the update endpoint; user and the row change only after a
 * success response. Nickname, sign and tags are edited in child activities whose results come back
 * through onActivityResult. The avatar is picked, cropped, uploaded and then registered with the
 * avatar API before the model, preferences and picture layout are updated.
 */
package com.pelvonor.chat.modules.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.laolaiyue.meetlive.R;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseInfoEditItemLayout;
import com.pelvonor.chat.customview.EditInfoPictureLayout;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.UserMate;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.EditInformationNicknameActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.userinfo.adapter.UserTagInEditAdapter;
import com.pelvonor.chat.modules.userinfo.dialog.EditBirthDayDialog;
import com.pelvonor.chat.modules.userinfo.dialog.EditCityDialog;
import com.pelvonor.chat.modules.userinfo.dialog.EditHeightDialog;
import com.pelvonor.chat.modules.userinfo.model.Province;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitleBar;
    private ProgressBar mProgressBar;
    private NestedScrollView mScrollView;
    private BaseInfoEditItemLayout mNickNameLayout, mGenderLayout, mBirthDayLayout;
    private BaseInfoEditItemLayout mCityLayout, mHeightLayout, mMarryLayout;
    private EditInfoPictureLayout mEditInfoPictureLayout;
    private TextView mTvSign, mTvSignStatus, mTvTagStatus, mTvTagNo;
    private RecyclerView mRvTags;
    private UserTagInEditAdapter mAdapterTag;
    private int mUpdateQuesitonPosition = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; nickname,
     * sign and tags results are applied only with RESULT_OK, while the video auth code triggers a
     * refetch whatever the result.
     */
    private static final int RC_EDIT_NICKNAME = 1;
    private static final int RC_EDIT_SIGN = 2;
    private static final int RC_EDIT_TAGS = 3;
    private static final int RC_AUTH_VIDEO = 13;
    private static final int RC_EDIT_INTEREST = 14;
    /**
     * Filled from the province_list array of the profile response and handed to EditCityDialog
     * together with mCitiesObj.
     */
    private ArrayList<Province> mProvinces = new ArrayList<>();
    /**
     * Replaced by the response's city_list object; optJSONObject gives null when that key is
     * missing or is not an object.
     */
    private JSONObject mCitiesObj = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);

        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(getString(R.string.personal_info));
        mTitleBar.setOnBarClickListener(this);
        // The right-hand "save" text only closes the screen (see onBarRightTextClick), because
        // each field has already been posted to the server when it was edited.
        mTitleBar.showBarRightText(true);
        mTitleBar.setBarRightText(getString(R.string.save));

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mScrollView = (NestedScrollView) findViewById(R.id.scrollview);

        // Views are looked up before the request is queued, so they exist when the async response
        // reaches setupData.
        initView();
        requestData();
    }

    private void initRvTag() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        // Row direction with wrapping lets tag chips flow left to right and continue on new lines
        // instead of scrolling sideways.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        // Nested scrolling is off so the tag list moves with the outer NestedScrollView rather
        // than scrolling on its own.
        mRvTags.setNestedScrollingEnabled(false);
        mRvTags.setLayoutManager(flexboxLayoutManager);
        mAdapterTag = new UserTagInEditAdapter();
        mRvTags.setAdapter(mAdapterTag);
    }

    private void initView() {
        mNickNameLayout = (BaseInfoEditItemLayout) findViewById(R.id.layout_name);
        mGenderLayout = (BaseInfoEditItemLayout) findViewById(R.id.layout_gender);
        mBirthDayLayout = (BaseInfoEditItemLayout) findViewById(R.id.layout_birthday);
        mCityLayout = (BaseInfoEditItemLayout) findViewById(R.id.layout_city);
        mHeightLayout = (BaseInfoEditItemLayout) findViewById(R.id.layout_height);
        mMarryLayout = (BaseInfoEditItemLayout) findViewById(R.id.layout_marry);
        mTvSign = (TextView) findViewById(R.id.tv_sign);
        mTvSignStatus = (TextView) findViewById(R.id.tv_sign_statue);
        mTvTagStatus = (TextView) findViewById(R.id.tv_tags_statue);
        mTvTagNo = (TextView) findViewById(R.id.tv_tag_no);
        mRvTags = (RecyclerView) findViewById(R.id.rv_tags);
        initRvTag();

        // The gender row gets no click listener, so gender is displayed but cannot be changed from
        // this screen.
        mNickNameLayout.setOnClickListener(this);
        mHeightLayout.setOnClickListener(this);
        mMarryLayout.setOnClickListener(this);
        mCityLayout.setOnClickListener(this);
        mBirthDayLayout.setOnClickListener(this);
        findViewById(R.id.cl_sign).setOnClickListener(this);
        findViewById(R.id.cl_tags).setOnClickListener(this);

        mEditInfoPictureLayout = (EditInfoPictureLayout) findViewById(R.id.editinfo_picture_layout);
        // The avatar slot starts the pick-and-upload flow, the add slot is handled by the picture
        // layout itself, and the menu callback does nothing.
        mEditInfoPictureLayout.setOnEditPictureClickListener(new EditInfoPictureLayout.OnEditPictureClickListener() {
            @Override
            public void onClickShowMenu(int position) {
            }

            @Override
            public void onClickToUpdateAvatar() {
                uploadAvatar();
            }

            @Override
            public void onClickToAddPiture(int position) {
                mEditInfoPictureLayout.addPicture();
            }
        });
    }

    private void setupPicture() {
        //设置图片
        List<Photo> photos = user.getPhoto_list();
        // A null photo list is treated as empty so the avatar can still be shown.
        if (photos == null) {
            photos = new ArrayList<>();
        }

        // 添加头像到图片集合第一个
        Photo avatarPic = new Photo();
        avatarPic.public_at = 1;
        avatarPic.filename = user.getAvatar();
        // On an empty list, add and add(0, ...) give the same result, so the avatar is first in
        // both branches.
        if (photos.size() == 0) {
            photos.add(avatarPic);
        } else {
            photos.add(0, avatarPic);
        }


        //判断图片数量是否大于等于3 给出提示语
        int numPic = photos.size();
        // The count includes the avatar: avatar plus two photos gives 3 and hides the tip, while
        // avatar plus one photo gives 2 and shows it.
        if (numPic >= 3) {
            findViewById(R.id.tv_picture_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_picture_tip).setVisibility(View.VISIBLE);
        }
        mEditInfoPictureLayout.bindData(photos);
    }

    private void setupVideoAuth(ArrayList<Video> videoList) {
        // Only the model is updated; no view on this screen shows the video list.
        user.setVideo_list(videoList);
    }

    private void setupData() {
        // The content is made visible only once a response has been parsed, which is the only path
        // that calls this method.
        mScrollView.setVisibility(View.VISIBLE);

        //设置图片
        setupPicture();

        //基础信息
        mNickNameLayout.setContent(user.getNickname(), true);
        // A gender of 2 shows the female label; any other value, including 0, shows male.
        mGenderLayout.setContent(getString(user.getGender() == 2 ? R.string.female : R.string.male), true);
        mBirthDayLayout.setContent(OtherUtils.getBirthdayStr(user.getBirthday()), true);
        mCityLayout.setContent(user.getCity(), true);
        // A null or empty height or mate puts the row in its empty state instead of showing blank
        // content.
        if (TextUtils.isEmpty(user.getUser_detail().getHeight())) {
            mHeightLayout.showNoEmpty(true);
        } else {
            mHeightLayout.setContent(user.getUser_detail().getHeight(), true);
        }
        if (TextUtils.isEmpty(user.getUser_detail().getMate())) {
            mMarryLayout.showNoEmpty(true);
        } else {
            mMarryLayout.setContent(user.getUser_detail().getMate(), true);
        }
        // A sign_status of 0 shows the status badge and a prompt in place of the signature; any
        // other value shows the stored sign.
        if (user.getSign_status() == 0) {
            mTvSignStatus.setVisibility(View.VISIBLE);
            mTvSign.setText("添加个性签名，交友成功率提高2倍");
        } else {
            mTvSignStatus.setVisibility(View.GONE);
            mTvSign.setText(user.getSign());
        }

        // 设置tag
        setupTags();
    }

    private void setupTags() {
        // An empty interest list shows the status and no-tags hints and hides the list; otherwise
        // the adapter is refreshed with the current tags.
        if (user.getUser_interest().size() == 0) {
            mTvTagStatus.setVisibility(View.VISIBLE);
            mTvTagNo.setVisibility(View.VISIBLE);
            mRvTags.setVisibility(View.GONE);
        } else {
            mTvTagStatus.setVisibility(View.GONE);
            mTvTagNo.setVisibility(View.GONE);
            mRvTags.setVisibility(View.VISIBLE);
            mAdapterTag.refresh(user.getUser_interest());
        }
    }

    private void requestData() {
        // The pipe-separated field list asks for province_list and city_list as well, which are
        // read straight from the same JSON below.
        String url = ApiUtils.getApiUserInfo("uid|nickname|gender|birthday|user_detail|sign|city|avatar|user_mate_list|sign_status|user_interest|province_list|city_list|province|photo_list");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    // fastjson maps the whole response onto a new User, replacing the shared model
                    // that every other method reads.
                    user = JSON.parseObject(response.toString(), User.class);

                    // addAll appends rather than replaces, so the province list holds one copy
                    // only because this request runs once, from onCreate.
                    mProvinces.addAll(JSON.parseArray(response.optString("province_list"), Province.class));
                    mCitiesObj = response.optJSONObject("city_list");
                    setupData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // 5000 ms initial timeout, 3 retries and a multiplier of 1 make Volley double the timeout
        // each time: 5000, 10000, 20000, then 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        // Each row is dispatched by view id; every branch reads user, so clicks assume the profile
        // response has already loaded.
        if (v.getId() == R.id.layout_name) {
            editNickName();
        } else if (v.getId() == R.id.layout_height) {
            EditHeightDialog mHeightDialog = new EditHeightDialog(this);
            // Height choices come from a string array resource, and the chosen string is posted as
            // is by saveHeight.
            ArrayList<String> datas = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.edit_information_item_height)));
            mHeightDialog.setListener((position1, data) -> saveHeight(position1, data));
            mHeightDialog.show(datas, user.getUser_detail().getHeight(), 13);
        } else if (v.getId() == R.id.layout_marry) {
            EditHeightDialog mMarryDialog = new EditHeightDialog(this);
            ArrayList<String> datas = new ArrayList<>();
            // Marriage options are the names from the server-supplied mate list; saveMarry maps
            // the chosen name back to its id.
            for (UserMate mate : user.getUser_mate_list()) {
                datas.add(mate.getName());
            }
            mMarryDialog.setListener((position1, data) -> saveMarry(position1, data));
            mMarryDialog.show(datas, user.getUser_detail().getMate(), 0);
        } else if (v.getId() == R.id.layout_city) {
            clickCity();
        } else if (v.getId() == R.id.cl_sign) {
            editSign();
        } else if (v.getId() == R.id.cl_tags) {
            Intent intent = new Intent(this, EditUserTagsActivity.class);
            // The tags extra is attached only when the user has tags; handleEditTags applies
            // whatever the child returns.
            if (user.getUser_interest().size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("tags", (Serializable) user.getUser_interest());
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, RC_EDIT_TAGS);
        } else if (v.getId() == R.id.layout_birthday) {
            clickBirthDay();
        }
    }

    private void clickBirthDay() {
        EditBirthDayDialog mDateDialog = new EditBirthDayDialog(this);
        // Birthday is stored in seconds and the dialog takes milliseconds; the 1000L makes the
        // product a long, since an int multiply overflows for any value above 2,147,483 seconds.
        mDateDialog.show(user.getBirthday() * 1000L);
        mDateDialog.setListener(new EditBirthDayDialog.Listener() {
            @Override
            public void onSaveEditClick(long dateTime) {
                saveBirthDay(dateTime);
            }
        });
    }

    private void clickCity() {
        if (mProvinces == null) {
            return;
        }
        // The chosen pair goes to saveCity, which changes local state only after the server
        // accepts it.
        EditCityDialog mCityDialog = new EditCityDialog(this);
        mCityDialog.setListener(new EditCityDialog.Listener() {
            @Override
            public void onSaveEditClick(String province, String city) {
                saveCity(province, city);
            }
        });
        mCityDialog.show(mProvinces,
                mCitiesObj,
                user.getProvince(),
                user.getCity());
    }

    /**
     * Both province and city are stored on the user model.
     */
    private void saveCitySuc(String province, String city) {
        user.setProvince(province);
        user.setCity(city);
        mCityLayout.setContent(city, true);
    }

    private void saveBirthDay(long timeStamp) {
        // The loading popup is shown first and hidden in both the success and error callbacks, so
        // it never outlives the request.
        PopLoading.getInstance().show(this);
        Map<String, String> params = new ArrayMap<>();
        // The millisecond timestamp is sent in whole seconds; integer division drops the
        // remainder, so 5999 ms becomes "5".
        params.put("birthday", String.valueOf(timeStamp / 1000));
        NormalPostRequest getRequest = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), response -> {
            PopLoading.getInstance().hide(EditUserInfoActivity.this);
            // Local state changes only when showErrorCode returns false for the response;
            // otherwise that call handles the error display.
            if (!MySingleton.showErrorCode(EditUserInfoActivity.this, response)) {
                user.setBirthday((int) (timeStamp / 1000));
                mBirthDayLayout.setContent(OtherUtils.getBirthdayStr(user.getBirthday()), true);
            }
        }, error -> {
            PopLoading.getInstance().hide(EditUserInfoActivity.this);
            MySingleton.showVolleyError(EditUserInfoActivity.this, error);
        }, params);
        MySingleton.getInstance().sendRequest(getRequest);
    }

    private void saveCity(String province, String city) {
        PopLoading.getInstance().show(this);

        Map<String, String> params = new ArrayMap<>();
        // Province and city are sent together in one request, so both change or neither does.
        params.put("province", province);
        params.put("city", city);
        NormalPostRequest getRequest = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), response -> {
            PopLoading.getInstance().hide(EditUserInfoActivity.this);
            // The user model and the displayed city text are updated on success.
            if (!MySingleton.showErrorCode(EditUserInfoActivity.this, response)) {
                saveCitySuc(province, city);
            }
        }, error -> {
            PopLoading.getInstance().hide(EditUserInfoActivity.this);
            MySingleton.showVolleyError(EditUserInfoActivity.this, error);
        }, params);
        MySingleton.getInstance().sendRequest(getRequest);
    }

    private void saveMarry(int position, final String marryStatus) {
        PopLoading.getInstance().show(this);

        // The id defaults to "1" when no name matches, and the loop has no break, so the last
        // case-insensitive match wins.
        String mateId = "1";
        for (UserMate mate : user.getUser_mate_list()) {
            if (mate.getName().equalsIgnoreCase(marryStatus)) {
                mateId = mate.getId();
            }
        }

        Map<String, String> params = new ArrayMap<>();
        params.put("mate", mateId);

        NormalPostRequest getRequest = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                if (!MySingleton.showErrorCode(EditUserInfoActivity.this, response)) {
                    // The display name, not the id, is stored locally, matching what setupData
                    // reads back from getMate.
                    user.getUser_detail().setMate(marryStatus);
                    mMarryLayout.setContent(marryStatus, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                MySingleton.showVolleyError(EditUserInfoActivity.this, error);
            }
        }, params);

        MySingleton.getInstance().sendRequest(getRequest);
    }

    private void saveHeight(int position, final String height) {
        PopLoading.getInstance().show(this);

        Map<String, String> params = new ArrayMap<>();
        // The height string from the dialog is sent and stored unchanged, so the row text matches
        // the chosen option.
        params.put("height", height);

        NormalPostRequest getRequest = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                if (!MySingleton.showErrorCode(EditUserInfoActivity.this, response)) {
                    user.getUser_detail().setHeight(height);
                    mHeightLayout.setContent(height, true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                MySingleton.showVolleyError(EditUserInfoActivity.this, error);
            }
        }, params);

        MySingleton.getInstance().sendRequest(getRequest);
    }

    private void editNickName() {
        Intent intent = new Intent(this, EditInformationNicknameActivity.class);
        // The current nickname travels under the same "nickname" key that handleEditNickName reads
        // on return.
        intent.putExtra("nickname", user.getNickname());
        startActivityForResult(intent, RC_EDIT_NICKNAME);
    }

    private void authVideoUpload() {
        Intent intent = new Intent(this, RealVideoAuthActivity.class);
        // Only the first video is passed; with no videos the child gets just the real_person_state
        // extra.
        if (user.getVideo_list() != null && user.getVideo_list().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", (Serializable) user.getVideo_list().get(0));
            intent.putExtras(bundle);
        }
        intent.putExtra("real_person_state", user.getReal_person_state());
        startActivityForResult(intent, RC_AUTH_VIDEO);
    }

    private void editInterest() {
        Intent intent = new Intent(this, EditInterestActivity.class);
        // Interests travel under the "interest" key and the result comes back with
        // RC_EDIT_INTEREST.
        if (user.getUser_interest() != null && user.getUser_interest().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("interest", (Serializable) user.getUser_interest());
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, RC_EDIT_INTEREST);
    }

    private void editSign() {
        Intent intent = new Intent(this, EditSignActivity.class);
        // The current sign is passed under "sign", the same key handleEditSign reads from the
        // result.
        intent.putExtra("sign", user.getSign());
        startActivityForResult(intent, RC_EDIT_SIGN);
    }

    private void handleEditTags(Intent data) {
        // Without a "tags" extra the model and view are left unchanged; with one, the raw List
        // replaces the interests and the tag section is rebuilt.
        if (data.hasExtra("tags")) {
            user.setUser_interest((List) data.getSerializableExtra("tags"));
            setupTags();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from nickname, sign and tags edits are applied only on RESULT_OK; other request
        // codes fall through the switch unhandled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RC_EDIT_NICKNAME:
                    handleEditNickName(data);
                    break;
                case RC_EDIT_SIGN:
                    handleEditSign(data);
                    break;
                case RC_EDIT_TAGS:
                    handleEditTags(data);
                    break;
            }
        }
        // The video auth screen leads to a refetch whatever its result code, because the server
        // holds the updated video list.
        if (requestCode == RC_AUTH_VIDEO) {
            handleUpdateVideoOrPhoto(requestCode);
        }
        // The superclass is called last, after this screen has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleUpdateVideoOrPhoto(final int requestcode) {
        // Only video_list is requested, and it is parsed into a separate User so the rest of the
        // loaded model is left as it is.
        String apiUrl = ApiUtils.getApiUserInfo("video_list");
        JsonObjectRequest userInfoRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User userBean = JSON.parseObject(response.toString(), User.class);
                    if (requestcode == RC_AUTH_VIDEO) {
                        // 上传视频认证
                        setupVideoAuth(userBean.getVideo_list());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, leaving the previous video list on the model.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        userInfoRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(userInfoRequest);
    }

    private void handleEditNickName(Intent data) {
        // getStringExtra returns null when the extra is absent, and that null is stored and shown
        // as is.
        String nickName = data.getStringExtra("nickname");
        user.setNickname(nickName);
        mNickNameLayout.setContent(nickName, true);
    }

    private void handleEditSign(Intent data) {
        String sign = data.getStringExtra("sign");
        user.setSign(sign);
        // Setting sign_status to 1 matches the non-zero branch of setupData, so the prompt and
        // status badge stay hidden.
        user.setSign_status(1);
        mTvSign.setText(sign);
        mTvSignStatus.setVisibility(View.GONE);
    }

    private void handleEditBaseInfoBack(Intent data) {
        if (data.hasExtra("nickname")) {
            String nickName = data.getStringExtra("nickname");
            user.setNickname(nickName);
            mNickNameLayout.setContent(user.getNickname(), true);
        }
        if (data.hasExtra("age")) {
            // Inside the hasExtra check, the default of 18 applies only if the extra is not an
            // int.
            int age = data.getIntExtra("age", 18);
            user.setAge(age);
        }
    }

    private void toVideoViewerActivity(int position) {
    }

    public void uploadAvatar() {
        // The cropped bitmap is delivered to onImageCropCompleteListener below.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * Chain: the cropped bitmap is uploaded by UploadFileTask2 through UploadTaskManager, then the
     * returned file name is registered with the avatar API, and only then are the model,
     * preferences and picture layout updated.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap plainBitmap, float rotation) {
            PopLoading.getInstance().show(EditUserInfoActivity.this);
            UploadFileTask2 task = new UploadFileTask2(plainBitmap);
            UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
                @Override
                public void onSuccess(int task, ArrayList<UploadFile> list) {
                    // A null or empty list, a null first entry, or a null or empty file name all
                    // count as a failed upload: the popup is hidden and a failure toast shown.
                    if (list == null || list.isEmpty() || list.get(0) == null || list.get(0).getFile_name() == null || list.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(EditUserInfoActivity.this);
                        ToastUtils.getInstance().showToast(EditUserInfoActivity.this, getString(R.string.upload_fail));
                        return;
                    }
                    final String fileName = list.get(0).getFile_name();
                    // The file name is appended as an "&avatars=" query parameter to the
                    // avatar-create URL.
                    String url = ApiUtils.getApiAvatarCreate("&avatars=" + fileName);
                    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject jsonObject) {
                            try {
                                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                                if (!MySingleton.showErrorCode(EditUserInfoActivity.this, jsonObject)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PopLoading.getInstance().hide(EditUserInfoActivity.this);
                                            // The new file name is written to both the in-memory
                                            // user and PreferenceManager before the avatar slot is
                                            // redrawn.
                                            user.setAvatar(fileName);
                                            PreferenceManager.getInstance().setUserAvatar(fileName);
                                            EditUserInfoActivity.this.mEditInfoPictureLayout.upateAvatar(fileName);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error only the popup is hidden; the avatar stays as it
                            // was.
                            PopLoading.getInstance().hide(EditUserInfoActivity.this);
                        }
                    });
                    MySingleton.getInstance().sendRequest(request);
                }

                @Override
                public void onFailure(int task, int errorCode, int errorId) {
                    PopLoading.getInstance().hide(EditUserInfoActivity.this);
                    String msg = getString(R.string.upload_fail);
                    // If showing the toast directly throws, such as when the callback runs on a
                    // thread without a Looper, the same toast is posted to the UI thread instead.
                    try {
                        ToastUtils.getInstance().showToast(EditUserInfoActivity.this, msg);
                    } catch (Exception e) {
                        runOnUiThread(() -> ToastUtils.getInstance().showToast(EditUserInfoActivity.this, msg));
                    }
                }
            });
        }
    };

    @Override
    public void onBarRightTextClick() {
        // Closing is all the save action does, since every edit has already been sent to the
        // server.
        finish();
    }

    private Bitmap getBitmapFromView(View view) {
        // An unmeasured dimension falls back to 10 px, so a view measured as 0 by 200 yields a 10
        // by 200 ARGB_8888 bitmap that the view is then drawn onto.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth() <= 0 ? 10 : view.getMeasuredWidth(),
                view.getMeasuredHeight() <= 0 ? 10 : view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    private void onMyAuthVideoClick() {
    }
}
