/*
 * Response to a search suggestion request: the base response plus an fid string and the list of
 * matches, each parsed later by its type. matches is null until it is set or filled from the
 * response.
 */
package com.didi.bus.page.search.model;

import android.support.annotation.Keep;

import com.didi.bus.net.DGCBaseResponse;

import java.util.ArrayList;

@Keep
public class DGPSearchSugResponse extends DGCBaseResponse {

    String fid;

    ArrayList<DGPSearchMatch> matches;

    public ArrayList<DGPSearchMatch> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<DGPSearchMatch> matches) {
        this.matches = matches;
    }


    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }
}
