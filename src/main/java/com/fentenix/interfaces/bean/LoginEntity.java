/*
 * Holds six options for the account login/registration screen, each written through its own setter
 * with no checks. The int stays 0 and the flags stay false until a caller sets them, and this
 * class reads none of them back.
 */
package com.fentenix.interfaces.bean;

/**
 * Options of the account login/registration screen.
 */
public class LoginEntity {

    private int regType;
    private boolean isAccountSw;
    private boolean showReg;
    private boolean login;
    private boolean phoneOccupied;
    private boolean canBack;

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public void setIsAccountSw(boolean isAccountSw) {
        this.isAccountSw = isAccountSw;
    }

    public void setShowReg(boolean showReg) {
        this.showReg = showReg;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setPhoneOccupied(boolean phoneOccupied) {
        this.phoneOccupied = phoneOccupied;
    }

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }
}
