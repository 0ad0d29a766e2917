// Stand-in for the payer sign-in service: the identity SDK that SDKMain reaches through its
// IDSDKInterface field sdkInterface (userAuth, userRegister, clearUserDC). It is not a real
// sign-in: it shows no login or registration screen, ignores the LoginEntity options and checks
// nothing. userAuth and userRegister sign in one fixed payer at once and answer through the
// IAuthCallback; clearUserDC forgets that stored login. The pay calls of IDSDKInterface are
// SDKMain's own and this service has none of them.
package signin;

import android.app.Activity;

import com.fentenix.interfaces.IDSDKInterface;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;

public final class SignInService implements IDSDKInterface {
    public static final String LOGIN_NAME = "13900139000";

    private static volatile AccountBean stored;

    /** The stored login, or null after clearUserDC (or before any sign-in). */
    public static AccountBean storedLogin() {
        return stored;
    }

    @Override
    public void userAuth(Activity activity, LoginEntity entity, IAuthCallback callback) {
        signIn(callback);
    }

    @Override
    public void userRegister(Activity activity, LoginEntity entity, IAuthCallback callback) {
        signIn(callback);
    }

    private static void signIn(IAuthCallback callback) {
        AccountBean account = new AccountBean();
        account.loginName = LOGIN_NAME;
        account.userID = "U" + LOGIN_NAME;
        account.token = "ST" + System.nanoTime();
        account.tExpire = System.currentTimeMillis() / 1000 + 7200;
        stored = account;
        callback.onAuthResult(0, "", account);
    }

    @Override
    public void clearUserDC(Activity activity) {
        stored = null;
    }

    @Override
    public void startPay(OrderBean orderBean, Activity activity) {
        throw notHere();
    }

    @Override
    public void startPay(OrderBean orderBean, Activity activity, int ignoreLastResult) {
        throw notHere();
    }

    @Override
    public void startCharge(OrderBean orderBean, Activity activity, PayCallback payCallback) {
        throw notHere();
    }

    @Override
    public void startCharge(OrderBean orderBean, Activity activity, int ignoreLastResult) {
        throw notHere();
    }

    @Override
    public void query(boolean charge, String cporderID, int paytype, QueryPayResultCallback callback) {
        throw notHere();
    }

    @Override
    public void query(boolean charge, String cporderID, int paytype) {
        throw notHere();
    }

    private static UnsupportedOperationException notHere() {
        return new UnsupportedOperationException("the sign-in service does not pay");
    }
}
