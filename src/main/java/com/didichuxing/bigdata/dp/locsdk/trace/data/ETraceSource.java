package com.didichuxing.bigdata.dp.locsdk.trace.data;

/**
 * Where a fix came from: Play services fused, the network provider (or cells), or GPS.
 */
public enum ETraceSource {
    googleflp, nlp, gps
}
