package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

/**
 * Outcome of confirming an order's result with the server.
 */
public interface QueryPayResultCallback {

    void onQueryPayResultSuccess(QueryRsp queryRsp);

    /** objects[0], when present, is the QueryRsp. */
    void onQueryPayResultFail(int errcode, String errmsg, Object... objects);

    /**
     * Unlike the fail event, no code or reply comes with it.
     */
    void onQueryPayResultCancel();
}
