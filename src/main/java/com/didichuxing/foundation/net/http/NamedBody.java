package com.didichuxing.foundation.net.http;

/**
 * Body with file name
 */
public interface NamedBody extends Body {

    /**
     * 获取文件名
     */
    String getFileName();
}
