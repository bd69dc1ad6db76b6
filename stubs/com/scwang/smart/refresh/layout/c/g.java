// Stands in for com.scwang.smart.refresh.layout.listener.OnRefreshListener (obfuscated name
// com.scwang.smart.refresh.layout.c.g): a_(layout) is onRefresh(layout).
package com.scwang.smart.refresh.layout.c;

import android.support.annotation.NonNull;

import com.scwang.smart.refresh.layout.a.f_2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public abstract class g implements OnRefreshListener {

    public abstract void a_(@NonNull f_2 refreshLayout);

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        a_(new f_2(refreshLayout));
    }
}
