package com.didichuxing.internalapp.swarm;

import com.didichuxing.swarm.launcher.SwarmLauncher;
import com.didichuxing.swarm.toolkit.SwarmHandler;
import com.didichuxing.swarm.toolkit.SwarmListener;

/**
 * The app side of the Swarm launcher: neither its state reports nor its events are used.
 */
public class SwarmDelegate implements SwarmLauncher.Delegate {
    @Override
    public SwarmHandler getHandler() {
        return new NoOpSwarmHandler();
    }

    @Override
    public SwarmListener getListener() {
        return new NoOpSwarmListener();
    }
}
