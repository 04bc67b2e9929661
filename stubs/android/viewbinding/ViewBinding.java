// Stand-in for com.android.databinding:viewbinding, which is not served: the one interface that
// the data binding library's ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
