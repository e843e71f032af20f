package com.pelvonor.chat;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module: Glide's processor generates {@code GlideApp} from it. */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
