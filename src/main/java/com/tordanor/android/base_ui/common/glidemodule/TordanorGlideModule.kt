package com.tordanor.android.base_ui.common.glidemodule

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module; Glide's annotation processor makes GlideApp and its typed requests from it.
 */
@GlideModule
class TordanorGlideModule : AppGlideModule()
