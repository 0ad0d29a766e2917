/*
 * Integer result codes for payment: zero is success, small negatives are client-side outcomes such
 * as cancel or plugin update, and four-digit values cover card, limit, order and account errors.
 * Many names share a value, so a received code stands for a group of meanings rather than one
 * name, and a switch can use only one name per value.
 */
package com.fentenix.interfaces.paycode;

public class PayRetCode {
	// 支付失败
	public static final int PAY_FAIL = -100;
	// 支付取消
	public static final int PAY_CANCEL = -101;
	// 提醒用户停留在当前界面
	public static final int STAY_CURRENT_UI = -102;
	// 提醒用户停留在当前界面
	public static final int STAY_CURRENT_UI1 = -112;
	// 提醒用户二次确认
	public static final int USER_SHOW_CONFIRMDLG = -103;
	// 不支持的支付方式
	public static final int DONT_SUPPORT_PAYTYPE = -104;
	// 插件需要更新
	public static final int PLUGIN_UPDATE = -105;
	// 支付成功
	public static final int PAY_SUCCEED = 0;

	/**
	 * The number at the end of these names does not match the value (OVERDUE_BINDED_CARD_320 is
	 * 6420), so always compare against the constant, never the suffix.
	 */
	public static final int OVERDUE_BINDED_CARD_320 = 6420; // 卡已过期
	public static final int CANT_DEDUCT_FROM_CARD_321 = 6421; // 卡无法扣款
	/**
	 * QueryPayResult treats this in-progress code as retryable when it arrives in a decoded
	 * response and polls again instead of reporting failure.
	 */
	public static final int ORDER_IN_BUSSINESS_322 = 6900; // 订单处理中
	/**
	 * QueryPayResult passes the whole query response, together with this code, 6420 or 6904, to
	 * the three-argument failure callback.
	 */
	public static final int UNENOUGH_BALANCE_IN_CARD_317 = 6903;// 余额不足

    public static final int OVERFLOW_LIMIT_OF_BANK_123 = 123;  //超出银行卡单笔上限

	/**
	 * 6999 is shared by three card conditions (expired, illegal status, no network payment), so
	 * the code alone cannot show which one occurred.
	 */
	public static final int OVERDUE_OF_CARD_330 = 6999; // 卡已过期

	public static final int ILLEAL_STATUS_OF_CARD_331 = 6999; // 卡状态非法

	public static final int UNSPPORT_NETWORK_PAYMENT_332 = 6999;// 卡不支持网络支付

	/**
	 * 6251 also names OVERFLOW_PAYMENT_LIMIT_IN_ONE_PAY_340, and each of 6252 to 6255 names both a
	 * per-card limit here and the general limit of the same period and kind below.
	 */
	public static final int OVERFLOW_BINDING_CARD_LIMIT_333 = 6251; // 达到绑定卡数量上限

	public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_TODAY_334 = 6254; // 该卡
																				// 达到当日支付笔数上限

	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_TODAY_335 = 6252; // 该卡
																					// 达到当日支付金额上限

	public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_MONTH_336 = 6255; // 该卡
																				// 达到当月支付笔数上限

	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_MONTH_337 = 6253; // 该卡
																					// 达到当月支付金额上限

	//该卡 达到 银行当日支付金额上限
	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_IN_BANK_338 = 338; 

	// 绑定卡更换手机号码
	public static final int PHONENUM_OF_BINDED_CARD_HAS_CHANGED_339 = 339;

	// 达到单笔支付金额上限
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_PAY_340 = 6251;
	// 达到当日支付笔数上限
	public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_DAY_341 = 6254;
	// 达到当日支付金额上限
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_DAY_342 = 6252;
	// 达到当月支付笔数上限
	public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_MONTH_343 = 6255;
	// 达到当月支付金额上限
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_MONTH_344 = 6253;

	// 消费超过限额需要鉴权码
	public static final int OVERFLOW_PAYMENT_AND_AUTH_PWD_350 = 6410;

	// 鉴权密码验证失败
	public static final int PASSWORD_AUTHED_FAILED_351 = 6411;

	public static final int PAY_ERROR_110 = 1010;// 您尚未登录，请先登录

	public static final int PAY_ERROR_206 = 2020;// 超时

	public static final int PAY_ERROR_500 = 4210;// 用户ID和支付密码字段不能为空

	/**
	 * 4230 covers both a wrong amount and a low balance, and 4240 covers four conditions, from a
	 * wrong password to bad card parameters.
	 */
	public static final int PAY_ERROR_501 = 4230;// 支付金额有误

	public static final int PAY_ERROR_502 = 4230;// 用户余额不足

	public static final int PAY_ERROR_503 = 4240;// 支付密码错误

	public static final int PAY_ERROR_504 = 4240;// 用户不存在

	public static final int PAY_ERROR_505 = 4240;// 用户账号交易异常

	public static final int PAY_ERROR_506 = 4240;// 装卡参数错误

	public static final int PAY_ERROR_507 = 4100;// 订单拉取失败请重新拉取

	public static final int PAY_ERROR_508 = 4112;// 此订单状态为已支付将替换为成功

	public static final int PAY_ERROR_511 = 511;// 重复请求

	public static final int PAY_ERROR_515 = 4101;// 订单号不存在

	public static final int PAY_ERROR_516 = 4111;// 此订单号已经支付成功

	public static final int PAY_ERROR_518 = 4102;// 信用卡信息不完整

	/**
	 * 9876 sits apart from the other ranges; its comment marks a purchase-or-recharge choice
	 * rather than an error.
	 */
	public static final int PAY_OR_CHARGE = 9876;// 购买或者充值
}
