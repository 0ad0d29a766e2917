package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.authentactor.AccountBean;

/**
 * Callback of the account login/registration screens.
 */
public interface IAuthCallback {

    /** retCode 0 (OpenIDRetCode.SUCCESS) with the signed-in account; otherwise account is null. */
    void onAuthResult(int retCode, String msg, AccountBean account);
}
