/*
 * Fragment, dialog and image helpers that read string resources only while an activity is
 * attached, returning empty or caller-supplied text otherwise, and ignore out-of-memory when
 * setting images.
 */
package com.pelvonor.chat.ktx

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

fun Fragment.setTextViewContent(textView: TextView, @StringRes strRes: Int) {
    // Fragment.getString needs an attached context, so without an activity the view keeps its
    // current text.
    if (activity != null) {
        textView.text = getString(strRes)
    }
}

fun Fragment.loadString(@StringRes strRes: Int): String {
    return if (activity == null) "" else getString(strRes)
}

fun ImageView.srcRes(resId: Int) = try {
    setImageResource(resId)
} catch (e: OutOfMemoryError) {
}

fun DialogFragment.loadString(@StringRes strRes: Int, default: String): String {
    return activity?.getString(strRes) ?: default
}
