// Stands in for com.google.gson.Gson (obfuscated name com.a.a.e_2): a(..) is toJson(..).
package com.a.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class e_2 {
    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public String a(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }
}
