/*
 * Carries one order from SDKMain to a pay channel as plain fields behind accessors. Only the pay
 * channel is interpreted: the channel's name and entry code are derived from it, and toString
 * prints a fixed subset for logs. Fields keep Java defaults (0, false, null) until set, except
 * payByBind, which starts at -1.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

/**
 * One order (payment or charge) as built by SDKMain and carried through a pay channel.
 * Prices are in fen.
 */
public class OrderBean {

    /**
     * The pay type record that getPayChannelName and getPayChannelEntry read; they return null or
     * -1 while it is unset, so both can be called before a channel is chosen.
     */
    private Paytype_Schema payChannel;
    private int originalPrice;
    private String feeID;
    private int minPayFee;
    private int maxPayFee;
    private int minChargeFee;
    private int maxChargeFee;
    private int horizontal_or_vertical;
    private int discount;
    private int ifSplit;
    /**
     * Price in fen, held as a long although the min/max bounds are ints; the setter stores it as
     * given, with no check against those bounds or the balance.
     */
    private long finalPayPrice;
    private boolean supportWallet;
    private long balance;
    private Feeinfo_Schema feeInfo;
    private String transID;
    private int rechrRate;
    private boolean charge;
    // -1: the order carries no pay-by-bind flag
    private int payByBind = -1;
    private String payInfo;
    /**
     * The setter keeps the object itself, so a later init call on that MobileCardConfig changes
     * the cards and max fee this order sees.
     */
    private MobileCardConfig configInfo;
    private int ignoreLast;
    /**
     * Kept apart from balance and read back through getBalance_a, while balance has only a setter;
     * a value of this name passed to ComboOrderReq goes out as Balance_A.
     */
    private long balance_a;
    private String payPwd;

    public Paytype_Schema getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(Paytype_Schema payChannel) {
        this.payChannel = payChannel;
    }

    /** The pay type's description; names the channel in logs. */
    public String getPayChannelName() {
        // Null while no channel is set, so log lines using it must cope with a null name.
        return payChannel == null ? null : payChannel.PayTypeDesc;
    }

    /** The pay type code that selects the channel, -1 without a pay type. */
    public int getPayChannelEntry() {
        return payChannel == null ? -1 : payChannel.PayType;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getFeeID() {
        return feeID;
    }

    public void setFeeID(String feeID) {
        this.feeID = feeID;
    }

    public void setMinPayFee(int minPayFee) {
        this.minPayFee = minPayFee;
    }

    public void setMaxPayFee(int maxPayFee) {
        this.maxPayFee = maxPayFee;
    }

    public void setMinChargeFee(int minChargeFee) {
        this.minChargeFee = minChargeFee;
    }

    public void setMaxChargeFee(int maxChargeFee) {
        this.maxChargeFee = maxChargeFee;
    }

    public void setHorizontal_or_vertical(int horizontal_or_vertical) {
        this.horizontal_or_vertical = horizontal_or_vertical;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setIfSplit(int ifSplit) {
        this.ifSplit = ifSplit;
    }

    public long getFinalPayPrice() {
        return finalPayPrice;
    }

    public void setFinalPayPrice(long finalPayPrice) {
        this.finalPayPrice = finalPayPrice;
    }

    public void setSupportWallet(boolean supportWallet) {
        this.supportWallet = supportWallet;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setFeeInfo(Feeinfo_Schema feeInfo) {
        this.feeInfo = feeInfo;
    }

    public String getTransID() {
        return transID;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public void setRechrRate(int rechrRate) {
        this.rechrRate = rechrRate;
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public int getPayByBind() {
        return payByBind;
    }

    public void setPayByBind(int payByBind) {
        this.payByBind = payByBind;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    /** The card config of a game/mobile card order, else null. */
    public MobileCardConfig getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(MobileCardConfig configInfo) {
        this.configInfo = configInfo;
    }

    public int getIgnoreLast() {
        return ignoreLast;
    }

    public void setIgnoreLast(int ignoreLast) {
        this.ignoreLast = ignoreLast;
    }

    public long getBalance_a() {
        return balance_a;
    }

    public void setBalance_a(long balance_a) {
        this.balance_a = balance_a;
    }

    public String getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }

    @Override
    public String toString() {
        // Logs only the pay type, fee ID, final price, transaction ID, charge flag, ignoreLast and
        // payByBind, leaving out the pay password and pay info. With no channel and all defaults
        // it prints OrderBean{PayType=-1, FeeID=null, FinalPayPrice=0, TransID=null, charge=false,
        // IgnoreLast=0, PayByBind=-1}.
        return "OrderBean{PayType=" + getPayChannelEntry() + ", FeeID=" + feeID + ", FinalPayPrice="
                + finalPayPrice + ", TransID=" + transID + ", charge=" + charge + ", IgnoreLast="
                + ignoreLast + ", PayByBind=" + payByBind + "}";
    }
}
