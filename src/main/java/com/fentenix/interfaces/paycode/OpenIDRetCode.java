/*
 * Integer result codes for account calls: zero is success, values in the 2000 range are account,
 * password, DC and parameter errors, and negative values are network failures.
 */
package com.fentenix.interfaces.paycode;

/**
 * DC_EXPIRED and DC_INVALID share the value 2010, so a received code cannot tell them apart and
 * only one of them can be a switch case label.
 */
public class OpenIDRetCode {
	/**
     * 接口调用成功
     */
	public static final int SUCCESS = 0;
    /**
     * 账号错误
     */
    public static final int ACCOUNT_INVALID = 2000;

    /**
     * 密码错误
     */
    public static final int PASSWORD_INVALID = 2002;

    /**
     * DC失效
     */
    public static final int DC_EXPIRED = 2010;

    /**
     * DC无效
     */
    public static final int DC_INVALID = 2010;

    /**
     * 缺少参数
     */
    public static final int CODE_MISS_PARAMER = 2004;

	/**
     * 网络异常请重试
     */
    public static final int RETCODE_NETWORK_EXCEPTION = -1;
  
    /**
     * 网络未连接
     */
    public static final int RETCODE_UNNCONNECT = -2;
  
    /**
     * 请求无响应
     */
    public static final int RETCODE_NETWORK_EXCEPTION_NO_RESP = -99;

}
