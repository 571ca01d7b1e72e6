/*
 * A SwarmHandler whose handleInfo and handleState accept any SwarmInfo or SwarmState and do
 * nothing with it.
 */
package com.didichuxing.internalapp.swarm;

import com.didichuxing.swarm.toolkit.SwarmHandler;
import com.didichuxing.swarm.toolkit.SwarmInfo;
import com.didichuxing.swarm.toolkit.SwarmState;

class NoOpSwarmHandler implements SwarmHandler {
    @Override
    public void handleInfo(SwarmInfo info) {

    }

    @Override
    public void handleState(SwarmState state) {

    }
}
