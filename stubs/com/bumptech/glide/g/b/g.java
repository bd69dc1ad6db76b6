// Stands in for com.bumptech.glide.request.target.SimpleTarget (obfuscated name com.bumptech.glide.g.b.g):
// a(resource, animation) is onResourceReady.
package com.bumptech.glide.g.b;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class g<Z> extends SimpleTarget<Z> {

    public abstract void a(Z resource, c_2<? super Z> glideAnimation);

    @Override
    public void onResourceReady(Z resource, final GlideAnimation<? super Z> glideAnimation) {
        a(resource, new c_2<Z>() {
            @Override
            public boolean animate(Z current, ViewAdapter adapter) {
                return glideAnimation.animate(current, adapter);
            }
        });
    }
}
