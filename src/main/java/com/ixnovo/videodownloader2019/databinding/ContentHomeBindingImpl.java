package com.ixnovo.videodownloader2019.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of content_home: the container that HomeActivity shows its fragment in.
 */
public class ContentHomeBindingImpl extends IncludingBinding {

    public ContentHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, null);
    }
}
