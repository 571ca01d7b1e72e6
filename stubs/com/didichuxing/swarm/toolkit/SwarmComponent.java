// Stand-in for the Swarm toolkit's SwarmComponent service type (a marker).
package com.didichuxing.swarm.toolkit;

public interface SwarmComponent {
}
