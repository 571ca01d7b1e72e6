package com.didi.bus.net.location;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One segment of a DGPRichText; nothing reads its content.
 */
@Keep
public class DGPRichTextSegment implements Serializable {
}
