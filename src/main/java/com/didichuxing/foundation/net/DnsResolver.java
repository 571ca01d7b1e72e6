/*
 * Turns a host name into the list of IP addresses it resolves to. SYSTEM is a ready-made resolver
 * that delegates to InetAddress.
 */
package com.didichuxing.foundation.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * Dns解析
 *
 */
public interface DnsResolver {

    /**
     * 使用系统自身的Dns解析实现，该实现依赖于 {@link InetAddress InetAddress}
     */
    public static final DnsResolver SYSTEM = new DnsResolver() {
        @Override
        public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
            // getAllByName throws UnknownHostException when the name cannot be resolved.
            // Arrays.asList wraps the returned array in a fixed-size list.
            return Arrays.asList(InetAddress.getAllByName(hostname));
        }
    };

    /**
     * 执行Dns查询，返回域名指向的IP地址列表
     *
     * @param hostname 要查询Dns的域名
     * @return IP地址列表
     * @throws UnknownHostException 当返回结果为空或遇到异常时
     */
    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
