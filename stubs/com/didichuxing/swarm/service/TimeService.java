// Stand-in for the Swarm TimeService (server-time offset); nothing in the app registers one.
package com.didichuxing.swarm.service;

public interface TimeService {
    long getTimeDiff();
}
