package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** Reports a user or other content. */
public class ReportActivity extends BaseActivity {
    public static void startReport(Context context, String id, String type) {
        context.startActivity(new Intent(context, ReportActivity.class).putExtra("id", id).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.report));
        titleBar.setOnBarClickListener(this);
    }
}
