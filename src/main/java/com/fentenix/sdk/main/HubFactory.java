package com.fentenix.sdk.main;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.pay.channel.alipay.AliPayHandler;
import com.fentenix.pay.channel.fentenix.FenteNixHandler;
import com.fentenix.pay.channel.gamepay.GamePayHandler;
import com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler;
import com.fentenix.pay.channel.tenpay.TenPayHandler;
import com.fentenix.pay.channel.uppay.UpPayHandler;
import com.fentenix.utils.AppLog;

/**
 * Maps a pay type to the channel that carries out the payment.
 */
public class HubFactory {

    private static final HubFactory instance = new HubFactory();

    private HubFactory() {
    }

    public static HubFactory getInstance() {
        return instance;
    }

    /**
     * @param name  the pay type's description, for the log
     * @param entry the pay type code
     * @return a new channel, or null when no channel handles this pay type
     */
    public PayChannelInterface creatPayChannel(String name, int entry) {
        AppLog.debug("creatPayChannel " + name + " (" + entry + ")");
        switch (entry) {
            case 401:
            case 501:
                return new AliPayHandler();
            case 402:
            case 502:
                return new TenPayHandler();
            case 4:
                return new UpPayHandler();
            case 5:
                return new FenteNixHandler();
            case 6:
                return new OnekeyPayHandler();
            case 1:
            case 2:
                return new GamePayHandler();
            default:
                return null;
        }
    }
}
