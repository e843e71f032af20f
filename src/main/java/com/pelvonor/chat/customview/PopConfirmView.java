package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * A confirm pop-up built by chained setters and shown by show(); the setters hold for the next show
 * only. Its layouts hold tv_title, tv_content, tv_no and tv_yes.
 */
public class PopConfirmView {
    private static final PopConfirmView instance = new PopConfirmView();

    private int layoutId;
    private String title;
    private CharSequence text;
    private String yesText;
    private String noText;
    private boolean hideNo;
    private boolean alignStart;
    private View.OnClickListener yesClickListener;

    public static PopConfirmView getInstance() {
        return instance;
    }

    public PopConfirmView setLayoutId(int layoutId) { this.layoutId = layoutId; return this; }
    public PopConfirmView setTitle(String title) { this.title = title; return this; }
    public PopConfirmView setText(CharSequence text) { this.text = text; return this; }
    /** html: the text holds HTML markup. */
    public PopConfirmView setText(String text, boolean html) {
        this.text = html ? Html.fromHtml(text) : text;
        return this;
    }
    /** alignStart: a long text (e.g. rules) reads from the start edge instead of centred. */
    public PopConfirmView setText(String text, boolean html, boolean alignStart) {
        setText(text, html);
        this.alignStart = alignStart;
        return this;
    }
    public PopConfirmView setYesText(String yesText) { this.yesText = yesText; return this; }
    public PopConfirmView setNoText(String noText) { this.noText = noText; return this; }
    public PopConfirmView setHideNo() { this.hideNo = true; return this; }
    public PopConfirmView setYesClickListener(View.OnClickListener l) { this.yesClickListener = l; return this; }

    /** Yes closes the pop-up and runs the yes listener; No closes it. */
    public void show(Context context) {
        Dialog dialog = new Dialog(context, R.style.CommonDialogStyle);
        dialog.setContentView(layoutId != 0 ? layoutId : R.layout.customview_popconfirmview2);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        TextView tvYes = dialog.findViewById(R.id.tv_yes);
        TextView tvNo = dialog.findViewById(R.id.tv_no);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        tvContent.setText(text);
        if (alignStart) tvContent.setGravity(Gravity.START);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        if (yesText != null) tvYes.setText(yesText);
        if (noText != null) tvNo.setText(noText);
        tvNo.setVisibility(hideNo ? View.GONE : View.VISIBLE);
        final View.OnClickListener yes = yesClickListener;
        tvYes.setOnClickListener(v -> {
            dialog.dismiss();
            if (yes != null) yes.onClick(v);
        });
        tvNo.setOnClickListener(v -> dialog.dismiss());
        layoutId = 0;
        title = null;
        text = null;
        yesText = null;
        noText = null;
        hideNo = false;
        alignStart = false;
        yesClickListener = null;
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) dialog.show();
    }
}
