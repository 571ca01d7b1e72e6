/*
 * Wraps a list of text segments; with no SerializedName, Gson maps the field by its own name,
 * segments.
 */
package com.didi.bus.net.location;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class DGPRichText implements Serializable {

    private ArrayList<DGPRichTextSegment> segments;

    public ArrayList<DGPRichTextSegment> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<DGPRichTextSegment> segments) {
        this.segments = segments;
    }
}
