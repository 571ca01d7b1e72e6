package com.didichuxing.foundation.net;

/**
 * 协议体提供者，为其他模块提供其应处理的协议体种类
 *
 */
public interface SchemeProvider {

    /**
     * 获取当前支持的协议体
     *
     * @return 协议体数组
     */
    String[] getSupportedSchemes();
}
