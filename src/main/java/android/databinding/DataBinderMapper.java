/*
 * Maps layout ids and layout tags to a binding class, and binding-variable ids to their names, for
 * the single bound layout frag_phone_login.
 */
package android.databinding;

import com.qh.tesla.pad.qh_tesla_pad.BR;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.databinding.FragPhoneLoginBinding;

/**
 * The app's layout-to-binding table, as the data-binding compiler generates it: one bound layout,
 * frag_phone_login.
 */
public class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    /**
     * Only frag_phone_login has a case; any other layout id falls through to null, so the caller
     * gets no binding for it.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.frag_phone_login:
                return FragPhoneLoginBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Every layout id gives null here, whatever the views.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    /**
     * Calling equals on the literal makes a null tag give 0, like any other unknown tag.
     */
    public int getLayoutId(String tag) {
        if ("layout/frag_phone_login_0".equals(tag)) {
            return R.layout.frag_phone_login;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        // The id indexes sKeys in BR order: 1 gives "viewModel", while 2 or -1 gives null rather
        // than throwing.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
                "_all",
                "viewModel"};
    }
}
