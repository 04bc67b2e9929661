/*
 * Binds activity_home, whose only bound part is the included app_bar_home; the app bar's binding
 * is made in the same mapBindings pass and runs along with this one.
 */
package com.ixnovo.videodownloader2019.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import com.ixnovo.videodownloader2019.R;

/**
 * Binding of activity_home, which includes app_bar_home.
 */
public class ActivityHomeBindingImpl extends IncludingBinding {
    private static final IncludedLayouts sIncludes = new IncludedLayouts(2);

    static {
        // The root, at index 0, includes app_bar_home into slot 1 of the two-slot bindings array
        // that mapBindings fills.
        sIncludes.setIncludes(0, new String[]{"app_bar_home"}, new int[]{1}, new int[]{R.layout.app_bar_home});
    }

    public final AppBarHomeBindingImpl appBarHome;

    public ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, null));
    }

    private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (AppBarHomeBindingImpl) bindings[1]);
        appBarHome = (AppBarHomeBindingImpl) bindings[1];
    }
}
