package com.fentenix.interfaces.callback;

/**
 * Callback of the account login/registration screens.
 */
public interface IAuthCallback {
}
