package com.pelvonor.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.laolaiyue.meetlive.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a server text with simple HTML (e.g. font colours) and the "[dd]" diamond marker into
 * styled text, the marker drawn as the diamond icon at the given size.
 */
public class WealthUtil {
    private static final Pattern DIAMOND = Pattern.compile("\\[dd]");

    public static SpannableString formatWealth(Context context, String text, int iconWidth, int iconHeight) {
        Spanned html = Html.fromHtml(text == null ? "" : text);
        SpannableString result = new SpannableString(html);
        Matcher m = DIAMOND.matcher(result);
        while (m.find()) {
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_wealth_diamond);
            icon.setBounds(0, 0, iconWidth, iconHeight);
            result.setSpan(new ImageSpan(icon), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
