/*
 * Shows one Photo, passed as the serializable extra "photo", in a drawee. The image is loaded from
 * the URL that OtherUtils.getFileUrl builds from the photo's file name.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

/** Shows one photo full size (extra "photo"). */
public class PhotoBigViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_big_viewer);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_photo_viewer));
        titleBar.setOnBarClickListener(this);
        // Callers must always pass a Photo under "photo". Without it this cast yields null, and
        // the getFilename call below would throw.
        Photo photo = (Photo) getIntent().getSerializableExtra("photo");
        SimpleDraweeView sdvPhoto = findViewById(R.id.sdv_photo);
        sdvPhoto.setImageURI(OtherUtils.getFileUrl(photo.getFilename()));
    }
}
