// Stands in for com.scwang.smart.refresh.layout.api.RefreshLayout (obfuscated name
// com.scwang.smart.refresh.layout.a.f_2): the layout handed to a c.g listener.
package com.scwang.smart.refresh.layout.a;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public final class f_2 {
    private final RefreshLayout layout;

    public f_2(RefreshLayout layout) {
        this.layout = layout;
    }
}
