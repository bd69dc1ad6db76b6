/*
 * Tracks whether a rebind is pending through mDirtyFlags, using the data-binding base class. The
 * constructor calls invalidateAll, which sets the flags to a nonzero value and requests a rebind.
 * executeBindings then clears the flags, and hasPendingBindings reports true only while they are
 * nonzero. setViewModel only stores the LoadingManager without marking anything dirty, so a new
 * view model never triggers a rebind. setVariable accepts BR.viewModel and returns false for any
 * other id.
 */
package com.qh.tesla.pad.qh_tesla_pad.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.BR;
import com.qh.tesla.pad.qh_tesla_pad.util.LoadingManager;

/**
 * Binding of frag_phone_login (PhoneLoginFragment), in the form the data-binding compiler
 * generates: one variable, viewModel, and no binding expressions, so executeBindings has nothing
 * to write. The views themselves are bound by ButterKnife.
 */
public class FragPhoneLoginBinding extends ViewDataBinding {

    // variables
    @Nullable
    private LoadingManager mViewModel;

    /**
     * Starting with every bit set makes hasPendingBindings true even before the constructor
     * reaches invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragPhoneLoginBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are read and written under this lock because a rebind can be requested from a
        // thread other than the one that executes it.
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            // The cast throws ClassCastException if the value passed for viewModel is not a
            // LoadingManager.
            setViewModel((LoadingManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable LoadingManager viewModel) {
        this.mViewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means that no observed field ever marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragPhoneLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Each call creates a new binding around the given, already inflated view.
        return new FragPhoneLoginBinding(bindingComponent, view);
    }
}
