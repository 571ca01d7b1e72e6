package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.util.AbstractProvider;

import didihttp.o;

/**
 * @see AbstractProvider
 */
public class OkHttpClientProvider extends AbstractProvider<o, OkHttpRpcClient> {

}
