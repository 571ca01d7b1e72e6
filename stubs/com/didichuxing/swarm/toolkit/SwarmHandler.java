// Stand-in for the Swarm toolkit's SwarmHandler: the launcher reports the framework's info and state to it.
package com.didichuxing.swarm.toolkit;

public interface SwarmHandler {
    void handleInfo(SwarmInfo info);

    void handleState(SwarmState state);
}
