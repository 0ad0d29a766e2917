package com.fentenix.ui.bank;

/**
 * One bound bank card as the card list shows it.
 */
public class BankCardInfo {
    private String bankName;
    private String bindId;
    private String cardType;
    private int entrustPay;
    private String lastNo;
    private String msisdn;

    /** Clears every field. */
    public void reset() {
        bankName = "";
        bindId = "";
        cardType = "";
        entrustPay = 0;
        lastNo = "";
        msisdn = "";
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /** A missing value (null) counts as 0. */
    public void setEntrustPay(Integer entrustPay) {
        this.entrustPay = entrustPay == null ? 0 : entrustPay;
    }

    public String getLastNo() {
        return lastNo;
    }

    public void setLastNo(String lastNo) {
        this.lastNo = lastNo;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
