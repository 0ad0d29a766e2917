package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

/**
 * Events of one order through a pay channel.
 */
public interface PayCallback {

    void onPaySuccess(String orderID, View_Schema view_Schema);

    /**
     * errorCode is the server's code or a transport code from HttpReqTask.
     */
    void onPayFail(String orderID, int errorCode, String message, View_Schema view_Schema);

    /**
     * Takes a request code rather than an order ID, unlike the other events.
     */
    void onPayCancel(int requestCode);

    /** The server has a previous order of this payer pending (6110/6111/6112). */
    void onQueryPrev(String orderID, Paytype_Schema payType_Schema, int errorCode, String errMsg);

    void update(int ignoreLast);

    /** objects: [0] the order's pay info (or a flag), [1] the View_Schema, when given. */
    void onOrderFail(String orderID, int errorCode, String msg, Object... objects);

    void updateOrderID(String orderID);

    void onOrderSuccess();
}
