/*
 * A SwarmListener whose onEvent receives each SwarmEvent and ignores it.
 */
package com.didichuxing.internalapp.swarm;

import com.didichuxing.swarm.toolkit.SwarmEvent;
import com.didichuxing.swarm.toolkit.SwarmListener;

class NoOpSwarmListener implements SwarmListener {

    @Override
    public void onEvent(SwarmEvent event) {

    }
}
