package com.fentenix.interfaces.network.protocol.response;

/**
 * A bound bank card of the account, parsed from the ResrcType 20 resource
 * ("bindid,bankname,cardtype,cardno[,ifentrustpay]").
 */
public class PaySchemaBean {
	public String bindid;
	public String bankname;
	public String cardtype;
	// last four digits of the card number
	public String lastno;
	/**
	 * Boxed so it can stay null; the fifth resource field is optional.
	 */
	public Integer ifentrustpay;
	// phone number reserved at the bank (not carried by the resource)
	public String msisdn;
}
