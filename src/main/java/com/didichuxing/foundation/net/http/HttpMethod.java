package com.didichuxing.foundation.net.http;

/**
 * Http请求方法
 */
public enum HttpMethod {
    /**
     * Http GET
     */
    GET,

    /**
     * Http POST
     */
    POST,

    /**
     * Http PUT
     */
    PUT,

    /**
     * Http DELETE
     */
    DELETE,

    /**
     * Http HEAD
     */
    HEAD,

    /**
     * Http PATCH
     */
    PATCH,

    /**
     * Http WebDAV MOVE
     */
    MOVE,

    /**
     * Http OPTIONS
     */
    OPTIONS,

    /**
     * Http WebDAV REPORT
     */
    REPORT,

    /**
     * Http WebDAV PROPFIND
     */
    PROPFIND,

    /**
     * Http WebDAV PROPPATCH
     */
    PROPPATCH,

    /**
     * Http WebDAV MKCOL
     */
    MKCOL,

    /**
     * Http WebDAV LOCK
     */
    LOCK;

    /**
     * Checks this constant by its name, e.g. GET gives false and DELETE gives true.
     */
    public boolean permitsRequestBody() {
        return permitsRequestBody(name());
    }

    /**
     * Case-insensitive, so "post" matches; a null method throws NullPointerException.
     */
    public static boolean requiresRequestBody(final String method) {
        return method.equalsIgnoreCase("POST")
                || method.equalsIgnoreCase("PUT")
                || method.equalsIgnoreCase("PATCH")
                || method.equalsIgnoreCase("PROPPATCH")
                || method.equalsIgnoreCase("REPORT");
    }

    /**
     * Every method that requires a body also permits one; the extra names here may carry a body
     * but need not.
     */
    public static boolean permitsRequestBody(final String method) {
        return requiresRequestBody(method)
                || method.equalsIgnoreCase("OPTIONS")
                || method.equalsIgnoreCase("DELETE")
                || method.equalsIgnoreCase("PROPFIND")
                || method.equalsIgnoreCase("MKCOL")
                || method.equalsIgnoreCase("LOCK");
    }
}
