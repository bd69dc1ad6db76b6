// Stands in for com.bumptech.glide.load.Transformation (obfuscated name com.bumptech.glide.d.g).
package com.bumptech.glide.d;

import com.bumptech.glide.load.Transformation;

public interface g<T> extends Transformation<T> {
}
