// Stands in for com.bumptech.glide.request.animation.GlideAnimation (obfuscated name com.bumptech.glide.g.a.c_2).
package com.bumptech.glide.g.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface c_2<R> extends GlideAnimation<R> {
}
