// Stands in for com.google.gson.internal.$Gson$Preconditions (obfuscated name com.a.a.b.a_2, the first
// class of Gson's internal package): a(obj) is checkNotNull(obj).
package com.a.a.b;

import com.google.gson.internal.$Gson$Preconditions;

public final class a_2 {
    public static <T> T a(T obj) {
        return $Gson$Preconditions.checkNotNull(obj);
    }
}
