// Stand-in for the Swarm toolkit's SwarmState value (the launcher's progress).
package com.didichuxing.swarm.toolkit;

public enum SwarmState {
    STARTING, STARTED
}
