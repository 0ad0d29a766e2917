/*
 * Holds the server's answer to a placed order as plain fields for the pay step. The order ID, pay
 * parameters, view settings and ignoreLast are read back through getters. The channel codes and
 * pay info are only stored through setters in this class.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

/**
 * What the server returned for a placed order, handed to the third-party pay step.
 */
public class PayInfoBean {

    private String orderID;
    /**
     * An Integer rather than an int, so a reply without a sub-channel can leave it null, whereas
     * payChannel defaults to 0.
     */
    private Integer payChannel_child;
    private String payParam;
    private int payChannel;
    private String payInfo;
    private View_Schema view_Schema;
    private int ignoreLast;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayChannel_child(Integer payChannel_child) {
        this.payChannel_child = payChannel_child;
    }

    public String getPayParam() {
        return payParam;
    }

    public void setPayParam(String payParam) {
        this.payParam = payParam;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public View_Schema getView_Schema() {
        return view_Schema;
    }

    public void setView_Schema(View_Schema view_Schema) {
        this.view_Schema = view_Schema;
    }

    public int getIgnoreLast() {
        return ignoreLast;
    }

    public void setIgnoreLast(int ignoreLast) {
        this.ignoreLast = ignoreLast;
    }
}
