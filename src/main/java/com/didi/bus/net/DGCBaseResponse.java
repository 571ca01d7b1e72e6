/*
 * Common Gson-mapped envelope for API replies, carrying an error code, a message and the server
 * time.
 */
package com.didi.bus.net;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class DGCBaseResponse implements Serializable {
    @SerializedName("errno")
    public int errno = -800;

    @SerializedName("errmsg")
    public String errmsg;

    @SerializedName("server_time")
    public long serverTime;

    public boolean isSuccess() {
        return 0 == errno;
    }

    public int getErrno() {
        return errno;
    }

    public long getServerTime() {
        return serverTime;
    }
}
