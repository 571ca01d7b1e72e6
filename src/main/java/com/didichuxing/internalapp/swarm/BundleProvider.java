/*
 * Supplies the swarm toolkit with a new, empty Bundle each time getBundle is called.
 */
package com.didichuxing.internalapp.swarm;

import android.os.Bundle;

import com.didichuxing.swarm.toolkit.BundleSupplier;

class BundleProvider implements BundleSupplier {
    @Override
    public Bundle getBundle() {
        return new Bundle();
    }
}
