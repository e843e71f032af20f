// Stand-in for the camera video recorder: "recording" leaves the output file as it is (no camera here), then the clip is registered with the server.
package com.pelvonor.chat.modules.videoauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import java.io.File;

public class RecordVideoActivity extends BaseActivity {

    public static void start(Activity activity, String outputPath, int requestCode, String type, String videoId) {
        Intent intent = new Intent(activity, RecordVideoActivity.class);
        intent.putExtra("output", outputPath);
        intent.putExtra("type", type);
        intent.putExtra("video_id", videoId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.video_upload));
        titleBar.setOnBarClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(v -> upload());
    }

    /** Registers the recorded file; the server answers with the cover shown while it is reviewed. */
    private void upload() {
        String file = new File(getIntent().getStringExtra("output")).getName();
        String url = ApiUtils.getApiVideoAuthCreate("&type=" + getIntent().getStringExtra("type")
                + "&video_id=" + getIntent().getStringExtra("video_id") + "&filename=" + Uri.encode(file));
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                setResult(RESULT_OK, new Intent().putExtra("video_cover", response.optString("cover")));
                finish();
            }
        }, error -> MySingleton.showVolleyError(this, error)));
    }
}
