package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.util.AbstractProvider;

import okhttp3.OkHttpClient;

/**
 * @see AbstractProvider
 */
public class OkHttpClientProvider extends AbstractProvider<OkHttpClient, OkHttpRpcClient> {

}
