/*
 * Base for list view models, holding the source item and the list callback; both fields are
 * transient, so Java serialization skips them.
 */
package com.didi.bus.vmview.base;

import java.io.Serializable;

public abstract class DGPBaseVM implements Serializable {

    public transient Object data;
    public transient DGPVMRecyclerView.VMCallback callback;

    public DGPBaseVM(Object data) {
        this.data = data;
    }

    public void setCallback(DGPVMRecyclerView.VMCallback callback) {
        this.callback = callback;
    }

}
