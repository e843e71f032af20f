/*
 * Lays out up to six photo slots in a horizontal scroller: one per bound photo, plus a trailing
 * empty slot while fewer than six exist, with slot 0 marked as the avatar. Each slot carries its
 * index as a tag; a click stores that index in clickPosition and routes to the listener or to a
 * delete/update menu. Adding or replacing a photo picks and crops an image, uploads the bitmap,
 * then posts a create or update request chosen by mIsUpdatePicture; deleting posts a delete
 * request. The later callbacks read clickPosition, so it must still name the slot that was
 * clicked.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.meetlive.R;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditInfoPictureLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Row that holds the slot views, in the same order as layouts.
     */
    private LinearLayout llContainer;

    /**
     * Slot views indexed by position; each index must match the slot's tag and its child index in
     * llContainer.
     */
    private List<EditInfoPictureItemView> layouts;

    private int padding;

    private OnEditPictureClickListener mListener;
    /**
     * Index of the last clicked slot, set in handleClick and read by the upload, delete and menu
     * callbacks.
     */
    private int clickPosition;
    /**
     * When the upload finishes, true updates the clicked photo and false creates a new one.
     */
    private boolean mIsUpdatePicture = false;

    public EditInfoPictureLayout(Context context) {
        super(context);
        init();
    }

    public EditInfoPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditInfoPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditInfoPictureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        layouts = new ArrayList<>();
        inflate(getContext(), R.layout.edit_info_picture_layout, this);
        padding = OtherUtils.dpToPx(8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        llContainer = findViewById(R.id.ll_container);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) return;

        // Tags are the slot indices set in addPictureLayout and deletePicture.
        if (v.getTag() != null) handleClick(Integer.parseInt(v.getTag().toString()));

        switch (v.getTag().toString()) {

        }
    }

    private void handleClick(int position) {
        clickPosition = position;
        // A filled slot 0 goes straight to the host's avatar update without the menu; other filled
        // slots show the delete/update menu; an empty slot asks the host to add a picture.
        if (layouts.get(position).hasPicture()) {
            if (position == 0) {
                mListener.onClickToUpdateAvatar();
                return;
            }
            showMenuDialog();
            mListener.onClickShowMenu(position);
        } else {
            mListener.onClickToAddPiture(position);
        }

    }

    /**
     * Replaces the file name of the avatar slot's photo; slot 0 must already hold a photo.
     */
    public void upateAvatar(String filename) {
        layouts.get(0).updateUrl(filename);
    }

    private Photo getClickPositionPhoto() {
        return layouts.get(clickPosition).getPhoto();
    }

    public void setOnEditPictureClickListener(OnEditPictureClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Meant to follow onClickToAddPiture, which left clickPosition on the empty slot that will
     * receive the new photo.
     */
    public void addPicture() {
        mIsUpdatePicture = false;
        uploadPhoto();
    }


    private void uploadPhoto() {
        AndroidImagePicker.getInstance().pickAndCrop((Activity) getContext(), true, 1024, onImageCropCompleteCoverListener, true);
    }

    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            postShowLoading();
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null ||
                            (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(getContext());
                        ToastUtils.getInstance().showToast(getContext(), getString(R.string.upload_fail));
                        return;
                    }

                    Map<String, String> postParams = new HashMap<>();
                    StringBuilder sb = new StringBuilder();
                    // Joins every returned file name with no separator; the joined string is sent
                    // to the server and also becomes the local photo's filename.
                    for (UploadFile file : fileItems) {
                        sb.append(file.getFile_name());
                    }

                    // An update sends the filename with the clicked photo's id to the update
                    // endpoint; a creation sends filename_list to the create endpoint.
                    if (mIsUpdatePicture) {
                        postParams.put("filename", sb.toString());
                        postParams.put("photo_id", String.valueOf(getClickPositionPhoto().id));
                    } else {
                        postParams.put("filename_list", sb.toString());
                    }
                    String url = mIsUpdatePicture ? ApiUtils.updatePhoto() : ApiUtils.createPhoto();
                    NormalPostRequest postRequest = new NormalPostRequest(url, response -> {
                        PopLoading.getInstance().hide(getContext());
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            Photo photo;
                            if (mIsUpdatePicture) {
                                photo = getClickPositionPhoto();
                            } else {
                                photo = new Photo();
                                // The new photo's id is the first entry of the photo_ids JSON
                                // array in the reply; for example, ["57"] gives id 57.
                                String photoId = JSON.parseArray(response.optString("photo_ids"), String.class).get(0);
                                photo.setId(Integer.parseInt(photoId));
                            }
                            photo.setFilename(sb.toString());
                            updatePicture(photo);
                        }
                    }, error -> {
                        PopLoading.getInstance().hide(getContext());
                        MySingleton.showVolleyError(getContext(), error);
                    }, postParams);
                    MySingleton.getInstance().sendRequest(postRequest);
                }

                @Override
                public void onFailure(int taskId, int code, int retryCount) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext(), getString(R.string.upload_fail));
                }
            });

        }
    };

    private void postShowLoading() {
        // Queues the popup display on the view's UI thread through post.
        post(new Runnable() {
            @Override
            public void run() {
                PopLoading.getInstance().show(getContext());
            }
        });
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }


    private void updatePicture(Photo photo) {
        layouts.get(clickPosition).bindData(photo);
        // Only a creation can grow the row, and only while fewer than six slots exist. For
        // example, three photos plus the empty slot make four slots, so filling slot 3 appends an
        // empty slot 4, while filling slot 5 of six adds nothing.
        if (layouts.size() < 6 && !mIsUpdatePicture) {
            addPictureLayout(layouts.size(), null);
        }
    }

    private void deletePicture() {
        // The slot is cleared and dropped from both layouts and the container at the same index,
        // and the remaining slots are re-tagged so their tags keep matching their positions.
        layouts.get(clickPosition).deletePhoto();
        layouts.remove(clickPosition);
        llContainer.removeViewAt(clickPosition);

        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(i).setTag(i);
        }
        // A filled last slot means no empty slot remains, as when all six were filled; for
        // example, deleting one of six full slots leaves five full ones, so an empty slot is
        // appended at index 5.
        if (layouts.get(layouts.size() - 1).getPhoto() != null) {
            addPictureLayout(layouts.size(), null);
        }
    }

    public void bindData(List<Photo> list) {
        // A null or empty list returns early and keeps the current slots.
        if (list == null || list.size() == 0) {
            return;
        }
        llContainer.removeAllViews();
        layouts.clear();
        for (int i = 0; i < list.size(); i++) {
            Photo photo = list.get(i);
            addPictureLayout(i, photo);
        }
        // For example, two photos give slots 0 and 1 plus an empty slot 2, while six photos give
        // no empty slot.
        if (list.size() < 6) {
            addPictureLayout(list.size(), null);
        }
    }

    private void addPictureLayout(int i, Photo photo) {
        EditInfoPictureItemView item = (EditInfoPictureItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_edit_info_picture_item, null);
        // The avatar flag is set before bindData because the item reads it there. Each slot is
        // 158dp square, with a 16dp left margin on slot 0 and 4dp on the others.
        item.setIsAvatar(i == 0);
        if (photo != null) item.bindData(photo);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OtherUtils.dpToPx(158), OtherUtils.dpToPx(158));
        if (i == 0) {
            lp.leftMargin = OtherUtils.dpToPx(16);
        } else {
            lp.leftMargin = OtherUtils.dpToPx(4);
        }
        llContainer.addView(item, lp);
        item.setTag(i);
        item.setOnClickListener(this);
        layouts.add(item);
    }

    private void showMenuDialog() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(getContext());
        // The switch below matches these ids: 1 for delete and 2 for update.
        builder.addItem(1, R.string.delete);
        builder.addItem(2, R.string.update);
        builder.setOnItemClickListener(new BSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 1:
                        deletePhoto();
                        break;
                    case 2:
                        // Replacement reuses the upload flow and then updates the photo at
                        // clickPosition.
                        mIsUpdatePicture = true;
                        uploadPhoto();
                        break;
                }
            }
        });
        BSheetDialog dialog = builder.build();
        dialog.show();
    }

    private void deletePhoto() {
        // Sends the clicked photo's id; the slot is removed locally only after the server reports
        // no error.
        Photo photo = layouts.get(clickPosition).getPhoto();
        PopLoading.getInstance().show(getContext());
        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("photo_id", String.valueOf(photo.id));
        NormalPostRequest postRequest = new NormalPostRequest(ApiUtils.deletePhoto(), response -> {
            PopLoading.getInstance().hide(getContext());
            if (!MySingleton.showErrorCode(getContext(), response)) {
                deletePicture();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            PopLoading.getInstance().hide(getContext());
        }, postParams);
        MySingleton.getInstance().sendRequest(postRequest);

    }

    /**
     * Callbacks the host implements; each position argument is the clicked slot's index.
     */
    public interface OnEditPictureClickListener {
        void onClickToAddPiture(int position);

        void onClickShowMenu(int position);

        void onClickToUpdateAvatar();
    }
}
