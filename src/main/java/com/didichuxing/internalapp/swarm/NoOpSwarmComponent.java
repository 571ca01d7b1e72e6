/*
 * An empty SwarmComponent implementation that adds no members beyond the interface.
 */
package com.didichuxing.internalapp.swarm;

import com.didichuxing.swarm.toolkit.SwarmComponent;

class NoOpSwarmComponent implements SwarmComponent {
}
