/*
 * Gives the home layouts' bindings their shared behaviour: they take no variables and watch no
 * fields. Executing, invalidating and the pending check are forwarded to the included binding when
 * there is one; with none, as for content_home, they do nothing.
 */
package com.ixnovo.videodownloader2019.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * What the home layouts' bindings share: they bind no variables, and each may include one other
 * layout, whose binding runs with its own.
 */
abstract class IncludingBinding extends ViewDataBinding {
    private final ViewDataBinding included;

    IncludingBinding(DataBindingComponent bindingComponent, View root, ViewDataBinding included) {
        // Zero local field observers, since no observable fields are watched.
        super(bindingComponent, root, 0);
        this.included = included;
        if (included != null) {
            // Marks this binding as the included one's container, so rebind requests from the
            // included binding go through this one.
            setContainedBinding(included);
        }
        // Tags the root view with this binding, which lets DataBindingUtil.getBinding return it
        // from that view.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
        if (included != null) {
            executeBindingsOn(included);
        }
    }

    @Override
    public void invalidateAll() {
        if (included != null) {
            included.invalidateAll();
        }
    }

    @Override
    public boolean hasPendingBindings() {
        return included != null && included.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
