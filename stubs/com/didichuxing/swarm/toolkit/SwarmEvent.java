// Stand-in for the Swarm toolkit's SwarmEvent value (wraps an OSGi framework event).
package com.didichuxing.swarm.toolkit;

import org.osgi.framework.FrameworkEvent;

public final class SwarmEvent {
    private final FrameworkEvent event;

    public SwarmEvent(FrameworkEvent event) {
        this.event = event;
    }
}
