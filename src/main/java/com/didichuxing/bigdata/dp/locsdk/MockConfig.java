package com.didichuxing.bigdata.dp.locsdk;

/**
 * Whether mock locations are accepted. Nothing sets it, so they are rejected.
 */
public class MockConfig {
    public static volatile boolean allowMock = false;
}
