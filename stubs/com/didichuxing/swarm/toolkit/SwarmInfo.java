// Stand-in for the Swarm toolkit's SwarmInfo value (the running framework's version).
package com.didichuxing.swarm.toolkit;

public final class SwarmInfo {
    private final String frameworkVersion;

    public SwarmInfo(String frameworkVersion) {
        this.frameworkVersion = frameworkVersion;
    }
}
