// Stands in for com.google.gson.reflect.TypeToken (obfuscated name com.a.a.c.a_2): b() is getType().
package com.a.a.c;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class a_2<T> extends TypeToken<T> {
    public Type b() {
        return getType();
    }
}
