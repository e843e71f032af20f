/*
 * Extension helpers for dialogs and toasts. setWindowAttributes makes a dialog window transparent,
 * unpadded and wrap-content, then picks gravity and animation by DialogStyle and dims what is
 * behind it to 0.4. The toast overloads funnel into toast(Context, CharSequence), which shows a
 * long toast. Resource-id variants resolve the string first.
 */
package com.pelvonor.chat.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.laolaiyue.meetlive.R

fun Dialog.setWindowAttributes(style: DialogStyle) {
    // If the dialog has no window, nothing is changed.
    window?.let {
        // ColorDrawable(0) is fully transparent, so only the content view's own background shows.
        it.setBackgroundDrawable(ColorDrawable(0))
        it.decorView.setPadding(0, 0, 0, 0)
        val attributes = it.attributes
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The modified attributes are assigned back so the window applies the new width and
        // height.
        it.attributes = attributes
        when (style) {
            DialogStyle.STYLE_NORMAL_DIALOG -> {
                it.setGravity(Gravity.CENTER)
                it.setWindowAnimations(R.style.UniversalDialogAnimationStyle)
            }
            DialogStyle.STYLE_BOTTOM_DIALOG -> {
                it.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                it.setWindowAnimations(R.style.BSheetDialog)
            }
            else -> {}
        }
        it.setDimAmount(0.4f)
    }
}

fun toast(context: Context, message: CharSequence) =
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()

fun toast(context: Context, @StringRes messageResId: Int) =
    toast(context, context.getString(messageResId))

fun View.toast(message: CharSequence) =
    toast(context, message)

fun View.toast(@StringRes messageResId: Int) =
    toast(context.getString(messageResId))

fun Activity.toast(message: CharSequence) =
    toast(this, message)

fun Activity.toast(@StringRes messageResId: Int) =
    toast(getString(messageResId))

/**
 * Uses activity!!, so calling this while the fragment has no activity throws NullPointerException.
 */
fun Fragment.toast(message: CharSequence) =
    toast(activity!!, message)

fun Fragment.toast(@StringRes messageResId: Int) =
    toast(activity!!.getString(messageResId))

fun Dialog.toast(message: CharSequence) =
    toast(context, message)

fun Dialog.toast(@StringRes messageResId: Int) =
    toast(context.getString(messageResId))
