// Stands in for com.bumptech.glide.load.resource.bitmap.BitmapTransformation (obfuscated name
// com.bumptech.glide.d.d.a.d_2); also a com.bumptech.glide.d.g, as the code puts one in either array.
package com.bumptech.glide.d.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.d.g;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public abstract class d_2 extends BitmapTransformation implements g<Bitmap> {
    public d_2(Context context) {
        super(context);
    }
}
