// Stand-in for the Swarm toolkit's BundleSupplier service type (supplies an android.os.Bundle).
package com.didichuxing.swarm.toolkit;

import android.os.Bundle;

public interface BundleSupplier {
    Bundle getBundle();
}
