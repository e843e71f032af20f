/*
 * Parses HTML with Html.fromHtml and swaps every URLSpan it produced for a ClickableSpan over the
 * same range and flags, which hands the link's url to the listener; a null html yields an empty
 * result.
 */
package com.pelvonor.chat.customview.htmlcontent;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/** Turns HTML text into a spannable whose links report their url to a listener instead of opening it. */
public class HtmlSpannableStringBuilder {

    public static SpannableStringBuilder translateToSpannableString(Context context, String html, HtmlUrlSpanClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            final String url = span.getURL();
            // Removing the URLSpan keeps its default action of opening the url from firing
            // alongside the listener.
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With a null listener the link stays tappable but does nothing.
                    if (listener != null) listener.onUrlClick(url);
                }
            }, start, end, flags);
        }
        return builder;
    }
}
