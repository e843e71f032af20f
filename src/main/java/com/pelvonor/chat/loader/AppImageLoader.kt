/*
 * Loads remote images into an ImageView through the app's GlideApp entry point, and every variant
 * cross-fades in over FADE_IN_DURATION milliseconds. The shorter overloads pass the default avatar
 * drawable as the placeholder. The circle and rounded-corner overloads decode the placeholder into
 * a RoundedBitmapDrawable shaped like the final crop. In the plain loader, a placeholder of 0
 * means no placeholder or error image.
 */
package com.pelvonor.chat.loader

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.GlideApp

fun ImageView.loadUrl(url: String) {
    loadUrl(url, R.drawable.avatar_default)
}

fun ImageView.loadUrl(url: String, @DrawableRes placeHolder: Int) {
    // Zero is not a drawable id, so this branch never passes it to Glide as placeholder or error.
    if (placeHolder == 0) {
        GlideApp.with(this)
            .asBitmap()
            .load(url)
            .transition(BitmapTransitionOptions.withCrossFade(FADE_IN_DURATION))
            .into(this)
    } else {
        GlideApp.with(this)
            .asBitmap()
            .load(url)
            .transition(BitmapTransitionOptions.withCrossFade(FADE_IN_DURATION))
            .placeholder(placeHolder)
            .error(placeHolder)
            .into(this)
    }
}

fun ImageView.loadUrlCircle(url: String, @DrawableRes placeHolder: Int) {
    // The resource is decoded synchronously on the calling thread on each call, and the same
    // drawable serves as both placeholder and error image.
    val default = RoundedBitmapDrawableFactory.create(
        resources, BitmapFactory.decodeResource(resources, placeHolder)
    )
    default.isCircular = true
    GlideApp.with(this)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade(FADE_IN_DURATION))
        .placeholder(default)
        .circleCrop()
        .error(default)
        .into(this)
}


fun ImageView.loadUrlCircle(url: String) {
    loadUrlCircle(url, R.drawable.avatar_default)
}

@SuppressLint("CheckResult")
fun ImageView.loadUrl(url: String, corners: Int, @DrawableRes placeHolder: Int) {
    val default = RoundedBitmapDrawableFactory.create(
        resources, BitmapFactory.decodeResource(resources, placeHolder)
    )
    // The placeholder gets the same pixel radius as the RoundedCorners transform below; for
    // example, corners = 16 rounds both by 16 px.
    default.cornerRadius = corners.toFloat()
    GlideApp.with(this)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade(FADE_IN_DURATION))
        .apply(RequestOptions.bitmapTransform(RoundedCorners(corners)))
        .placeholder(default)
        .error(default)
        .into(this)
}

fun ImageView.loadUrl(
    url: String, corners: Int, @DrawableRes placeHolder: Int, listener: RequestListener<Bitmap>
) {
    // Requesting a Bitmap gives the listener the decoded bitmap, while the placeholder and error
    // show the raw resource without rounding.
    GlideApp.with(this).asBitmap().load(url)
        .transition(BitmapTransitionOptions.withCrossFade(FADE_IN_DURATION))
        .apply(RequestOptions.bitmapTransform(RoundedCorners(corners)))
        .placeholder(placeHolder).error(placeHolder).listener(listener).into(this)
}

/**
 * Cross-fade length in milliseconds, shared by every loader here.
 */
const val FADE_IN_DURATION = 300
