// Stand-in for the Swarm toolkit's SwarmListener: the launcher passes on every framework event.
package com.didichuxing.swarm.toolkit;

public interface SwarmListener {
    void onEvent(SwarmEvent event);
}
