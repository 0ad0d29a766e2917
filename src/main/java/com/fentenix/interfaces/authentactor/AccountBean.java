package com.fentenix.interfaces.authentactor;

/**
 * A cashier account as cached on the device, and as given for a third-party login.
 */
public class AccountBean {

    public String loginName;
    public String userID;
    public String token;
    /**
     * Copied from User_Schema.tExpire; it is 0 when the cache held no value.
     */
    public long tExpire;
}
