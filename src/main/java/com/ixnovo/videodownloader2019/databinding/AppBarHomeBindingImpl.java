/*
 * Binds app_bar_home. It exposes the toolbar, found by id, and the binding of the included
 * content_home, which is executed together with this one.
 */
package com.ixnovo.videodownloader2019.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import com.ixnovo.videodownloader2019.R;

/**
 * Binding of app_bar_home: its toolbar, and content_home, which it includes.
 */
public class AppBarHomeBindingImpl extends IncludingBinding {
    private static final IncludedLayouts sIncludes = new IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots of the three-slot array: 0 is the root, 1 is content_home's binding, 2 is the
        // toolbar.
        sIncludes.setIncludes(0, new String[]{"content_home"}, new int[]{1}, new int[]{R.layout.content_home});
        // The toolbar is bound by its id, not by a tag, so mapBindings finds it through this table
        // and stores it in slot 2.
        sViewsWithIds.put(R.id.toolbar, 2);
    }

    public final ContentHomeBindingImpl contentHome;
    public final Toolbar toolbar;

    public AppBarHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private AppBarHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ContentHomeBindingImpl) bindings[1]);
        contentHome = (ContentHomeBindingImpl) bindings[1];
        toolbar = (Toolbar) bindings[2];
    }
}
