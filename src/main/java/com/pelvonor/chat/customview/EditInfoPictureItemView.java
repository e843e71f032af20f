/*
 * Shows one photo slot: when filled it displays a photo loaded from its file URL, and when empty
 * it shows an add icon. The avatar flag shows the avatar label and stops bindData from touching
 * the checked overlay, so setIsAvatar should run before bindData. The held Photo is the slot's
 * state: hasPicture and getPhoto read it, and deletePhoto clears it.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

public class EditInfoPictureItemView extends FrameLayout {

    private Photo photo;
    private SimpleDraweeView sdv;
    private ImageView ivAdd;
    private View viewChecked;
    private TextView tvMyAvatar;
    private boolean mIsAvatar;

    public EditInfoPictureItemView(Context context) {
        super(context);
        init();
    }

    public EditInfoPictureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditInfoPictureItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditInfoPictureItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.edit_info_picture_item_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sdv = findViewById(R.id.sdv);
        ivAdd = findViewById(R.id.iv_add_icon);
        viewChecked = findViewById(R.id.tv_checked);
        tvMyAvatar = findViewById(R.id.tv_my_avatar);
    }

    public void setIsAvatar(boolean isAvatar) {
        this.mIsAvatar = isAvatar;
        if (isAvatar) {
            showMyAvatarTip();
        } else {
            tvMyAvatar.setVisibility(GONE);
        }
    }

    public void bindData(Photo photo) {
        this.photo = photo;
        sdv.setImageURI(OtherUtils.getFileUrl(photo.filename));
        sdv.setVisibility(VISIBLE);
        ivAdd.setVisibility(GONE);
        // For a non-avatar slot, the overlay is hidden when the photo's status is above 0 and
        // shown when it is 0 or below.
        if (!mIsAvatar) viewChecked.setVisibility(photo.getStatus() > 0 ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    private void showMyAvatarTip() {
        tvMyAvatar.setVisibility(VISIBLE);
    }

    /**
     * Wraps a bare file name in a new Photo with public_at 0 and binds it the same way as a server
     * photo.
     */
    public void bindData(String filename) {
        Photo photo = new Photo();
        photo.filename = filename;
        photo.public_at = 0;
        bindData(photo);
    }

    /**
     * Clears the held photo, so hasPicture returns false, and restores the add icon.
     */
    public void deletePhoto() {
        photo = null;
        sdv.setImageURI("");
        sdv.setVisibility(GONE);
        ivAdd.setVisibility(VISIBLE);
        viewChecked.setVisibility(GONE);

    }

    /**
     * Requires a bound photo; photo is null before any bindData and after deletePhoto.
     */
    public void updateUrl(String url) {
        photo.setFilename(url);
        sdv.setImageURI(OtherUtils.getFileUrl(photo.filename));
    }

    public boolean hasPicture(){
        return photo != null;
    }

    public Photo getPhoto() {
        return photo;
    }

    public View getAnimationView(){
        return sdv;
    }
}
