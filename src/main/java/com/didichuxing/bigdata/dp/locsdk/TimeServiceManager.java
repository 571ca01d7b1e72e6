/*
 * Process-wide singleton that exposes a time offset from a swarm TimeService. isServiceReady
 * reports whether a service is held; getTimeDiff asks the service on each call and returns 0
 * without one.
 */
package com.didichuxing.bigdata.dp.locsdk;

public class TimeServiceManager {

    private com.didichuxing.swarm.service.TimeService service;

    /**
     * 时间服务返回的时间偏移值
     */
    private long timeDiff = 0;

    private TimeServiceManager() {
    }

    public static TimeServiceManager getInstance() {
        return Holder.instance;
    }

    public long getTimeDiff() {
        return queryTimeDiff();
    }

    public boolean isServiceReady() {
        return getService() != null;
    }

    private synchronized com.didichuxing.swarm.service.TimeService getService() {
        return service;
    }

    private long queryTimeDiff() {
        long diff = 0;
        com.didichuxing.swarm.service.TimeService mService = getService();
        if (mService != null) {
            diff = mService.getTimeDiff();
        }
        // The cached timeDiff only serves to log a change once; the returned value always comes
        // fresh from the service.
        if (diff != timeDiff) {
            Logger.log("TimeServiceManager getTimeDiffFromService new timeDiff=" + diff);
            timeDiff = diff;
        }
        return diff;
    }

    /**
     * The holder class defers creation to the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class Holder {
        static TimeServiceManager instance = new TimeServiceManager();
    }
}
