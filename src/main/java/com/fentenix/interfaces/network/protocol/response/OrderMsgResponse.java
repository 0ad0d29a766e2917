package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

/**
 * What a pay channel gets back from its order request: the order reply's fields plus the PayInfo
 * the channel sent.
 */
public class OrderMsgResponse {
	/**
	 * Null when the reply carried no order id.
	 */
	public String OrderID;
	// the channel that serves the order (OrderRsp payChannel), e.g. 9 = Tenpay plugin
	public Integer PayChannel_child;
	public String PayParam;
	public View_Schema view_Schema;
	/**
	 * 0 is success and 6110-6112 a pending earlier order. Any other value is a refusal or a local
	 * failure such as 9876 from Nocard_pay.
	 */
	public int RetCode;
	public String ErrorMsg;
	public String PayInfo;

	public int getRetCode() {
		return RetCode;
	}

	public void setRetCode(int retCode) {
		RetCode = retCode;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public String getOrderID() {
		return OrderID;
	}

	public Integer getPayChannel_child() {
		return PayChannel_child;
	}

	public String getPayParam() {
		return PayParam;
	}

	public String getPayInfo() {
		return PayInfo;
	}

	public View_Schema getView_Schema() {
		return view_Schema;
	}
}
