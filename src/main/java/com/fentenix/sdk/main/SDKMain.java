/*
 * Runs one cashier session for a host app. It sends the merchant order to the server and opens the
 * pay-hub screen. It builds an OrderBean from the cashier's current selection and hands it to a
 * payment channel. It then turns the channel and query results into Handler messages. Calls must
 * come in this order: getInstance, then init (which binds the Cashier), then setHandler, then
 * onPreCallPayHub; the BegSessionListener then opens the hub. After that, a build*Info method and
 * a startPay or startCharge call drive OrderPayCallback, which queries the order through
 * OrderQuery or ChargeOrderQuery. These steps share the static activity and orientation and the
 * fields orderBean, charge, ignoreLast and curOrderId.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fentenix.AppSession;
import com.fentenix.network.NetworkCallback;
import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.IDSDKInterface;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.BegSessionCardPayReq;
import com.fentenix.interfaces.network.protocol.request.BegSessionCoolPadPayReq;
import com.fentenix.interfaces.network.protocol.request.PaypwdCheckReq;
import com.fentenix.interfaces.network.protocol.request.SetAccountInfoReq;
import com.fentenix.interfaces.network.protocol.response.AccountChangeRsp;
import com.fentenix.interfaces.network.protocol.response.BegSessionCardPayRsp;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.response.SetAccountInfoResp;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Notify_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.LoadingHelper;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;
import com.fentenix.utils.cache.CacheUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import signin.SignInService;

/**
 * Acts as both the sign-in entry point and a payment channel. Sign-in calls go to a SignInService.
 * Payment calls go to whichever channel HubFactory returns for the order, with this class wrapping
 * the result handling around it.
 */
public class SDKMain implements IDSDKInterface, PayChannelInterface {

	private final String logTag = SDKMain.class.getSimpleName();
	/**
	 * Source of the per-order payment channel used in startPay.
	 */
	private HubFactory hubFactory;
	/**
	 * Receives every userAuth, userRegister and clearUserDC call. It is fixed to a SignInService
	 * in the constructor.
	 */
	private IDSDKInterface sdkInterface;
	/**
	 * Replaced on each startPay call with the channel built for that order. It stays null if the
	 * factory finds none.
	 */
	private PayChannelInterface payChannel;
	/**
	 * Static, so it is shared by every caller. Both getInstance and the full startPay overload
	 * overwrite it. Dialogs, toasts, queries and the hub launch all use whichever activity was
	 * stored last.
	 */
	private static Activity activity;
	/**
	 * Every result of session, pay, query and account work is posted here. setHandler must run
	 * before any of those paths, because none of them checks for null.
	 */
	private Handler handler;

	private static SDKMain instance;

	/**
	 * Stays null until init runs. Almost every getter and builder below delegates to it, so init
	 * must come first.
	 */
	private Cashier cashier;
	private boolean thirdLogin;

	/**
	 * Stored statically by getInstance and copied into each OrderBean built by bulidPayInfo,
	 * bulidBindCardInfo and buildChargeInfo.
	 */
	private static int horOrVer;

	/**
	 * Creates the single instance on first use only. Every call still overwrites the static
	 * activity and orientation, and re-initialises AppSession with the new activity. A second
	 * caller therefore changes the context seen by the first.
	 */
	public static synchronized SDKMain getInstance(Activity activity, int horOrVer) {
		if (instance == null) {
			instance = new SDKMain();
		}
		SDKMain.activity = activity;
		SDKMain.horOrVer = horOrVer;
		AppSession.getInstance().init(activity);
		return instance;
	}

	public static int getHorizontalOrVertical() {
		return horOrVer;
	}
	
	/**
	 * Binds the channel factory and the sign-in service once. Per-session state arrives later
	 * through init and setHandler.
	 */
	private SDKMain(){
		hubFactory = HubFactory.getInstance();
		sdkInterface = new SignInService();
	}

    /**
     * Stores the app id and the merchant pay payload that onPreCallPayHub will send. It also binds
     * the Cashier singleton that the rest of the class reads.
     */
    public void init(String appId, String payInfo) {

		this.appId = appId;
		this.strPayInfo = payInfo;
		cashier = Cashier.instance();
	}

    public void setHandler(Handler handler) {
		this.handler = handler;
	}

    /**
     * Loads the cached account list for the current activity before the session request. The
     * request is then built from the strPayInfo stored by init or setStrPayInfo.
     */
    public void onPreCallPayHub() {
        AccountCacheHelper.getInstance().getAcccountList(activity);
        begSession(strPayInfo);
    }
    /**
     * Third-party-login variant. It skips the account-list load and sends the given account along
     * with the stored payload.
     */
    public void onPreCallPayHub(AccountBean thirdLoginAccount) {
        begSession(strPayInfo, thirdLoginAccount);
    }

    /**
     * Called by BegSessionListener with the hub style from the view cache. Style 2 opens the mini
     * hub with PAY_TYPE_MARK 6, and style 1 opens the other hub with mark 5. Any other value opens
     * the normal hub with mark 0. For example, style 1 resolves FenteNixHubActivity and starts it
     * with extra PAY_TYPE_MARK=5.
     */
    public void onCallPayHub(int style) {
        try {
            Class clazz;
            int payTypeMark = 0;
            switch (style) {
                case 2:
                    clazz = Class.forName("com.fentenix.ui.activity.minipay.MiniPayHubActivity");
                    payTypeMark = 6;
                    break;
                case 1:
                    clazz = Class.forName("com.fentenix.ui.activity.fentenix.FenteNixHubActivity");
                    payTypeMark = 5;
                    break;
                default:
                    clazz = Class.forName("com.fentenix.ui.activity.normalpay.PayHubActivity");
                    break;
            }
            Intent intent = new Intent(activity, clazz);
            intent.putExtra("PAY_TYPE_MARK", payTypeMark);
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the launching activity's onUserLeaveHint from
            // firing for this launch. Any flags already on the intent are kept.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form with no caller callback. A successful sign-in still triggers
     * the account-change request.
     */
    public void userAuth(Activity activity, LoginEntity entity) {
        userAuth(activity, entity, null);
    }

    /**
     * The caller's callback is wrapped so a successful result also pushes the account to the
     * cashier (see AccountChangeListener). The callback may be null.
     */
    public void userAuth(Activity activity, LoginEntity entity, IAuthCallback callback) {
        sdkInterface.userAuth(activity, entity, new AccountChangeListener(callback));
    }

    public void userRegister(Activity activity, LoginEntity entity, IAuthCallback callback) {
        sdkInterface.userRegister(activity, entity, new AccountChangeListener(callback));
    }

    public void clearUserDC(Activity activity) {
        sdkInterface.clearUserDC(activity);
    }

	/**
	 * Shows the loading dialog before sending. BegSessionListener dismisses it whether the request
	 * succeeds or fails. The request carries the merchant XML and the locally cached config
	 * version.
	 */
	public void begSession(String cpXml) {
		AppLog.info("---this is BegSession---");
		showPrograssBar(activity, "", "星云收银台加载中...");


		String locationVersion = PayConfigHelper.getInstance().getCfgVersion();
        AppLog.info("CpOrder :" + cpXml);
		BegSessionCardPayReq req = new BegSessionCardPayReq(cpXml, locationVersion);

        AppLog.info("begSession request :" +req.toString());
        // The response goes to a new BegSessionListener. On success it fills the cashier and opens
        // the hub; on failure it reports through the static pay-result callback.
        HttpReqTask.getInstance().begSession(req, new BegSessionListener());
	}

    /**
     * Same flow as the one-argument form, but the request type also carries the third-party login
     * account.
     */
    public void begSession(String cpXml, AccountBean thirdLoginAccount) {
        AppLog.info("---this is BegSession---");
        showPrograssBar(activity, "", "星云收银台加载中...");

        String locationVersion = PayConfigHelper.getInstance().getCfgVersion();

        AppLog.info("CpOrder :" + cpXml);
        BegSessionCoolPadPayReq req = new BegSessionCoolPadPayReq(cpXml, locationVersion, thirdLoginAccount);

        AppLog.info("begSession request :" + req.toString());

        HttpReqTask.getInstance().begSession(req, new BegSessionListener());

    }

	/**
	 * The password is passed through AesKeyCryptor.encodePwd before it goes into the request.
	 * Every callback method is forwarded unchanged to the caller's callback, which must not be
	 * null.
	 */
	public void setNoPwdLimit(final int noPwdLimit, String password,
			final NetworkCallback callback) {
		AppLog.info("额度：noPwdLimit :" +noPwdLimit);
		SetAccountInfoReq req = new SetAccountInfoReq(noPwdLimit, AesKeyCryptor.encodePwd(password));
		HttpReqTask.getInstance().setAccountInfo(req, new NetworkCallback() {
			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}
			
			@Override
			public void onPostExeute(JSONObject resObject) {
				SetAccountInfoResp resp = SetAccountInfoResp.decodeJson
						(SetAccountInfoResp.class, resObject);
				// On RetCode 0 the returned account goes to the cashier first. The caller's
				// onPostExeute then already sees the updated account state.
				if (resp != null && resp.getmHeader().RetCode == 0) {
					cashier.notifyAccountChanged(resp.AccountInfo);
				}
				callback.onPostExeute(resObject);
			}
			
			@Override
			public void onError(JSONObject resObject) {
				callback.onError(resObject);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}
		});
	}

	/**
	 * Sets only a new encoded password. Unlike setNoPwdLimit, it attaches the session token from
	 * AppSession.
	 */
	public void setNewPassword(String pwd, final NetworkCallback callback) {
		SetAccountInfoReq req = new SetAccountInfoReq(AesKeyCryptor.encodePwd(pwd));
		req.setToken(AppSession.getInstance().getToken());
		HttpReqTask.getInstance().setAccountInfo(req, new NetworkCallback() {
			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject resObject) {
				SetAccountInfoResp resp = SetAccountInfoResp.decodeJson
						(SetAccountInfoResp.class, resObject);
				if (resp != null && resp.getmHeader().RetCode == 0) {
					cashier.notifyAccountChanged(resp.AccountInfo);
				}
				callback.onPostExeute(resObject);
			}

			@Override
			public void onError(JSONObject resObject) {
				callback.onError(resObject);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}
		});
	}

	public void setNewPasswordByModify(String oldPwd, String newPwd, final NetworkCallback callback) {
		// The constructor takes the new encoded password first and the old one second. Each is
		// encoded separately.
		SetAccountInfoReq req = new SetAccountInfoReq(AesKeyCryptor.encodePwd(newPwd), AesKeyCryptor.encodePwd(oldPwd));
		req.setToken(AppSession.getInstance().getToken());
		HttpReqTask.getInstance().setAccountInfo(req, new NetworkCallback() {
			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject resObject) {
				SetAccountInfoResp resp = SetAccountInfoResp.decodeJson
						(SetAccountInfoResp.class, resObject);
				if (resp != null && resp.getmHeader().RetCode == 0) {
					cashier.notifyAccountChanged(resp.AccountInfo);
				}
				callback.onPostExeute(resObject);
			}

			@Override
			public void onError(JSONObject resObject) {
				callback.onError(resObject);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}
		});
	}

	/**
	 * The callback goes straight to HttpReqTask, so nothing here updates the cashier on success.
	 */
	public void paypwdCheck(String pwd, final NetworkCallback callback) {
		PaypwdCheckReq req = new PaypwdCheckReq(pwd);
		HttpReqTask.getInstance().paypwdCheck(req, callback);
	}

	/**
	 * Builds a payment order from the chosen pay type and stores it as the current order.
	 * notifyPayTypeSelChanged runs before the other fields are filled, which are read through
	 * getmCurrPayType and getFinalPay from the cashier.
	 */
	public OrderBean bulidPayInfo(Paytype_Schema payTypeSchema){
		cashier.notifyPayTypeSelChanged(payTypeSchema);
		OrderBean orderBean = new OrderBean();
		orderBean.setPayChannel(payTypeSchema);
		// Original and final price are both getFinalPay(). For a normal payment the two are equal
		// when the order is built.
		orderBean.setOriginalPrice(getFinalPay());
		orderBean.setFeeID(getmCurrFeeInfo().FeeID);
		orderBean.setMinPayFee(getmCurrPayType().Minpayfee);
		orderBean.setMaxPayFee(getmCurrPayType().MaxPayFee);
		orderBean.setHorizontal_or_vertical(horOrVer);
		orderBean.setDiscount(getmCurrPayType().Discount);
		orderBean.setIfSplit(getmCurrPayType().IfSplit);
		orderBean.setFinalPayPrice(getFinalPay());
		orderBean.setSupportWallet(isSupportWallet());
		orderBean.setBalance(getBalance());
		orderBean.setFeeInfo(getCurFeeInfo());
		orderBean.setTransID(Cashier.instance().getTransID());
		orderBean.setRechrRate(getmCurrPayType().RechrRate);
		orderBean.setCharge(false);
		
		// This is the bound-card branch. It needs PayType 6, a fastPayIndex other than -1, and a
		// card bound at that index. For example, index 0 with bindid "abc" gives payInfo
		// {"bindid":"abc"} and payByBind 1. An empty bindid still writes payInfo but leaves
		// payByBind unset.
		if (getmCurrPayType().PayType == 6 && getmCurrPayType().fastPayIndex != -1
				&& Cashier.instance().getCurCardBind(getmCurrPayType().fastPayIndex) != null) {
			JSONObject objPayInfo = new JSONObject();
			try {
					String bindid = this.getCurCardBind(getmCurrPayType().fastPayIndex).bindid;
                    objPayInfo.put("bindid", bindid);
                    if (!TextUtils.isEmpty(bindid)) {
                        orderBean.setPayByBind(1);
                    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			orderBean.setPayInfo(objPayInfo.toString());
		} else if (getmCurrPayType().PayType == 2) {
            orderBean.setConfigInfo(cashier.getGameCardConfig());
        } else if (getmCurrPayType().PayType == 1) {
            orderBean.setConfigInfo(cashier.getMobileCardConfig());
        }
		// Kept so that startPay(orderBean, activity), the query callbacks and on517Call all work
		// on this order.
		this.orderBean = orderBean;
		return orderBean;
	}
	
	/**
	 * Same as bulidPayInfo, except the charge-fee bounds copy the pay-fee bounds. In the
	 * bound-card case the order gets payByBind 0 and an empty JSON object "{}" instead of a
	 * bindid. No card config is set for types 1 or 2.
	 */
	public OrderBean bulidBindCardInfo(Paytype_Schema payTypeSchema){
		cashier.notifyPayTypeSelChanged(payTypeSchema);
		OrderBean orderBean = new OrderBean();
		orderBean.setPayChannel(payTypeSchema);
		orderBean.setOriginalPrice(getFinalPay());
		orderBean.setFeeID(getmCurrFeeInfo().FeeID);
		orderBean.setMinPayFee(getmCurrPayType().Minpayfee);
		orderBean.setMinChargeFee(getmCurrPayType().Minpayfee);
		orderBean.setMaxChargeFee(getmCurrPayType().MaxPayFee);
		orderBean.setMaxPayFee(getmCurrPayType().MaxPayFee);
		orderBean.setHorizontal_or_vertical(horOrVer);
		orderBean.setDiscount(getmCurrPayType().Discount);
		orderBean.setIfSplit(getmCurrPayType().IfSplit);
		orderBean.setFinalPayPrice(getFinalPay());
		orderBean.setSupportWallet(isSupportWallet());
		orderBean.setBalance(getBalance());
		orderBean.setFeeInfo(getCurFeeInfo());
		orderBean.setTransID(Cashier.instance().getTransID());
		orderBean.setRechrRate(getmCurrPayType().RechrRate);
		orderBean.setCharge(false);
		
		if (getmCurrPayType().PayType == 6 && getmCurrPayType().fastPayIndex != -1
				&& Cashier.instance().getCurCardBind(getmCurrPayType().fastPayIndex) != null) {
			JSONObject objPayInfo = new JSONObject();
			orderBean.setPayByBind(0);
			orderBean.setPayInfo(objPayInfo.toString());
		}
		this.orderBean = orderBean;
		return orderBean;
	}

	
	/**
	 * Builds a wallet top-up order. When the wallet is not supported it posts message 1 to the
	 * handler but still builds the order. totalChargeValue is saved in chargeValue.
	 */
	public OrderBean buildChargeInfo(Paytype_Schema charge_payType, long totalChargeValue){
		if(!isSupportWallet()) handler.sendEmptyMessage(1);
		this.chargeValue = totalChargeValue;
		cashier.notifyPayTypeSelChanged(charge_payType);
		OrderBean orderBean = new OrderBean();
		// The original price is the total times 100, so 12 becomes 1200, while the final pay price
		// keeps 12. intValue keeps only the low 32 bits, so totals above 21474836 do not convert
		// exactly.
		orderBean.setOriginalPrice(new BigDecimal(totalChargeValue).multiply(new BigDecimal(100)).intValue());
		orderBean.setPayChannel(getmCurrPayType());
		orderBean.setHorizontal_or_vertical(horOrVer);
		orderBean.setMinChargeFee(getmCurrPayType().Minpayfee);
		orderBean.setMaxChargeFee(getmCurrPayType().MaxPayFee);
		orderBean.setRechrRate(getmCurrPayType().RechrRate);
		orderBean.setFinalPayPrice(totalChargeValue);
		orderBean.setCharge(true);
		orderBean.setSupportWallet(isSupportWallet());
		orderBean.setBalance(getBalance());
		orderBean.setFeeInfo(getCurFeeInfo());
		// The bound-card branch depends on charge_payType being type 6 with a card at its
		// fastPayIndex. There is no -1 check here, unlike in bulidPayInfo.
		if (charge_payType.PayType == 6 && getCurCardBind(charge_payType.fastPayIndex) != null) {
			JSONObject objPayInfo = new JSONObject();
			try {
                String bindid = getCurCardBind(getmCurrPayType().fastPayIndex).bindid;
                objPayInfo.put("bindid", bindid);
                if (!TextUtils.isEmpty(bindid)) {
                    orderBean.setPayByBind(1);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			orderBean.setPayInfo(objPayInfo.toString());
		} else if (getmCurrPayType().PayType == 2) {
            orderBean.setConfigInfo(cashier.getGameCardConfig());
        } else if (getmCurrPayType().PayType == 1) {
            orderBean.setConfigInfo(cashier.getMobileCardConfig());
        }
		this.orderBean = orderBean;
		return orderBean;
	}
	
	/**
	 * The order currently being built or paid. The success and failure callbacks read its pay
	 * channel.
	 */
	private OrderBean orderBean;
	/**
	 * True for top-ups and false for payments. It picks ChargeOrderQuery or OrderQuery, and the
	 * ignoreLast rules depend on it.
	 */
	private boolean charge;
	
	/**
	 * Reuses the current ignoreLast by going through the int overload. That overload stores the
	 * value again, so nothing changes.
	 */
	@Override
	public void startPay(OrderBean orderBean, Activity activity) {
		startPay(orderBean, activity, ignoreLast);
	}
	
	/**
	 * Like startPay above, it forwards the current ignoreLast to the int overload of startCharge.
	 */
	public void startCharge(OrderBean orderBean, Activity activity) {
		startCharge(orderBean, activity, ignoreLast);
	}
	
	/**
	 * Only this charge path takes a caller callback. It stamps the current ignoreLast onto the
	 * order without changing the field.
	 */
	@Override
	public void startCharge(OrderBean orderBean, Activity activity, PayCallback payCallback) {
		charge = true;
        orderBean.setIgnoreLast(ignoreLast);
		startPay(orderBean, payCallback, activity);
	}
	
	/**
	 * Stores the given flag as the new ignoreLast and stamps it on the order. The null callback
	 * makes the core startPay use OrderPayCallback.
	 */
	@Override
	public void startPay(OrderBean orderBean, Activity activity, int ignoreLastResult) {
		charge = false;
        this.ignoreLast = ignoreLastResult;
        orderBean.setIgnoreLast(ignoreLast);
		startPay(orderBean, null, activity);
	}
	
	/**
	 * The charge twin of the overload above. It sets charge before delegating, so OrderPayCallback
	 * picks ChargeOrderQuery later.
	 */
	@Override
	public void startCharge(OrderBean orderBean, Activity activity, int ignoreLastResult) {
		charge = true;
        this.ignoreLast = ignoreLastResult;
        orderBean.setIgnoreLast(ignoreLast);
		startPay(orderBean, null, activity);
	}
	
	/**
	 * Every pay and charge path ends here. The order and activity passed in replace the stored
	 * ones before the channel is looked up by the order's channel name and entry.
	 */
	@Override
	public void startPay(OrderBean orderBean, PayCallback payCallback, Activity activity) {
		AppLog.debug("---this is start pay---");
		this.orderBean = orderBean;
		SDKMain.activity = activity;
		payChannel = hubFactory.creatPayChannel(orderBean.getPayChannelName(), orderBean.getPayChannelEntry());
		// A missing callback is replaced by OrderPayCallback, which routes results into queries
		// and handler messages.
		if (payCallback == null) {
			payCallback = new OrderPayCallback();
		}
		// The loading text is a string resource formatted with the selected pay type's
		// description.
		showPrograssBar(activity, "", String.format(ResourceLookup.getString(activity, "ipay_common_loading")
				,orderBean.getPayChannel().PayTypeDesc));
		if (payChannel != null) {
			payChannel.startPay(orderBean, payCallback, activity);
		} else {
			// Without a channel the handler gets message 10091 with arg1 20001 and arg2 -1, and no
			// payment starts.
			Message message = MessageCreater.creatMessage(10091, "", 20001, -1, "");
			handler.sendMessage(message);
		}
	}

	/**
	 * A new QueryPayResult bound to the stored activity is created for each query, so queries
	 * share no state here.
	 */
	@Override
	public void query(boolean charge, String cporderID, int paytype, QueryPayResultCallback queryPayResultCallback) {
		QueryPayResult queryPayResult = new QueryPayResult(activity);
		queryPayResult.queryPayResult(charge, cporderID, paytype, queryPayResultCallback);
	}

	/**
	 * Picks the result handler by the given charge flag, not by the field.
	 */
	@Override
	public void query(boolean charge, String cporderID, int paytype) {
		QueryPayResultCallback queryPayResult;
		if (charge) {
			queryPayResult = new ChargeOrderQuery();
		} else {
			queryPayResult  = new OrderQuery();
		}
		query(charge, cporderID, paytype, queryPayResult);
	}

    public boolean isThirdLogin() {
        return thirdLogin;
    }

    public void setThirdLogin(boolean thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

	/**
	 * Merchant payload sent by onPreCallPayHub. It starts empty until init or setStrPayInfo sets
	 * it.
	 */
	private String strPayInfo = "";

	public String getStrPayInfo() {
		return strPayInfo;
	}

	public void setStrPayInfo(String strPayInfo) {
		this.strPayInfo = strPayInfo;
	}

	public OrderBean getOrderBean() {
		return orderBean;
	}

	public int getHorOrVer() {
		return horOrVer;
	}

	public void setOrderBean(OrderBean oderBean) {
		this.orderBean = oderBean;
	}
	
	public PaySchemaBean getCurCardBind(int index) {
		return cashier.getCurCardBind(index);
	}
	/**
	 * Normalises an empty list to null, so callers only need a null check.
	 */
	public List getCardBindBeans() {
		List res = cashier.getCardBindBeans();
		if (res == null || res.isEmpty()) {
			return null;
		}
		return res;
	}
	public Feeinfo_Schema getCurFeeInfo() {
		return cashier.getmCurrFeeinfoSchema();
	}
	public List getEventInfo() {
		return cashier.getActivityList();
	}
	
	public List getChargeType(long totalValue){
		return cashier.getmChargetypeSchema(totalValue);
	}
	public List getmFilterPayType() {
		return cashier.getmFilterPaytypeSchema();
	}
	
	public List getChargeValueListWith(Paytype_Schema type) {
		return cashier.getChargeValueWith(type);
	}
	
	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}
	
	public  List getmPayType() {
		return cashier.getmPaytypeSchema();
	}
	/**
	 * Reads the first pay type's minimum fee. The list must be non-null and non-empty.
	 */
	public int getmPayTypeMin() {
		return ((Paytype_Schema) cashier.getmPaytypeSchema().get(0)).Minpayfee;
	}
	
	public boolean isSupportWallet(){
		return cashier.isSupportWallet();
	}
	
	public boolean isBankCardBind(){
		return cashier.isBankCardBind();
	}
	public void clearBankCardBind(){
		cashier.clearBankCardBind();
	}
	/**
	 * Returns the same cashier value as getCurFeeInfo.
	 */
	public Feeinfo_Schema getmCurrFeeInfo() {
		return cashier.getmCurrFeeinfoSchema();
	}
	public Paytype_Schema getmCurrPayType(){
		return cashier.getmCurrPaytypeSchema();
	}
	public int getNoPwdLimit(){
		return cashier.getNoPwdLimit();
	}
	public List getFeeType() {
		return cashier.getmFeeinfoSchema();
	}

	private String appId = "";
	public String getApp_Id() {
		return appId;
	}
	public String getAppName() {
		return cashier.getAppName();
	}

	public String getWaresName() {
		return cashier.getWaresName();
	}
	
	public String getUserName() {
		return cashier.getLoginName();
	}
	
	public long getBalance() {
		return cashier.getBalance();
	}
	
	public String getUserStatus() {
		return cashier.getUserType();
	}
	/**
	 * Unlike getCurFeeInfo, this returns the first entry of the fee list, or null when the list is
	 * missing or empty.
	 */
	public Feeinfo_Schema getFeeInfo() {
		List fee = cashier.getmFeeinfoSchema();
		if (fee == null || fee.size() == 0) {
			return null;
		} else {
			return (Feeinfo_Schema) fee.get(0);
		}
	}

	public int getFinalPay() {
		return cashier.getFinalPay();
	}
	
	/**
	 * The total last passed to buildChargeInfo, before the ×100 scaling applied to the original
	 * price.
	 */
	private long chargeValue;

	public long getChargeValue() {
		return chargeValue;
	}

	public void setChargeValue(int chargeValue) {
		this.chargeValue = chargeValue;
	}

	/**
	 * Filled only when OrderQuery succeeds, from the query response's app signature.
	 */
	private String appRespSign;
	public String getAppRespSign(){
		return appRespSign;
	}
	
	public int getFinalPay(Paytype_Schema payType) {
		return cashier.getFinalPay(payType);
	}
	
	public long getFinalChargePay(Paytype_Schema payType, long money) {
		return cashier.getFinalChargePrice(payType, money);
	}

	/**
	 * Recorded by onQueryPrev. on517Call uses them when the user chooses to keep querying the
	 * earlier order.
	 */
	private String prevOrderId = "";
	private Paytype_Schema prevPayChannel;
	/**
	 * Updated by each pay callback. onActivityResult queries this id when a result comes back from
	 * request 10.
	 */
	private String curOrderId = "";
	public String getPrevOrderID() {
		return prevOrderId;
	}

	public void setPrevOrdeID(String prevOrdeID) {
		this.prevOrderId = prevOrdeID;
	}
	
	public Paytype_Schema getPrevPayChannel() {
		return prevPayChannel;
	}

	public void setPrevPayChannel(Paytype_Schema prevPayChannel) {
		this.prevPayChannel = prevPayChannel;
	}
	
	public String getCurOrderID() {
		return curOrderId;
	}

	public void setCurOrderID(String curOrderID) {
		this.curOrderId = curOrderID;
	}
	public static final String STATE_Q = "Q";
	public static final String STATE_R = "R";
	public static final String STATE_T = "T";
	public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYaCwmdltYnPFj0O+Ndwt1xsHugKthmRLrAYDwbOeU7NHVSMhl67T5SXB7lZGEbv3WkDxSQEiKSI4Y6KONfu7TvXOdZj6AMHLBvldHFUzahYHznGWh4zzoiijaolT7WaE4q+orcHUacyeXaQekvPTG4viyYZAXcK/YvBQd0xt72wIDAQAB";

	/**
	 * Handles the query after a top-up. On success it refreshes the cashier and then, when a
	 * wallet pay type exists, immediately pays the stored order from the wallet.
	 */
	class ChargeOrderQuery implements QueryPayResultCallback{

		/**
		 * Refreshes the last pay type, account, view, fee and pay-type info and the charge types
		 * from the response. It then posts 10103 with the app signature as obj, RetCode as arg1
		 * and the registration lead flag as arg2.
		 */
		@Override
		public void onQueryPayResultSuccess(QueryRsp resJsonObj) {
			AppLog.debug("---this is charge query succ---");

			cashier.updateLastPayType(activity, orderBean.getPayChannel());
			cashier.notifyAccountChanged(resJsonObj.getAccountInfo());
			ViewInfoCache.getInstance().notifyInitOrUpdate(resJsonObj.getViewSchema());
			if (resJsonObj.getOrderInfo() != null) {
				cashier.notifyFeeInfo(resJsonObj.getOrderInfo());
				cashier.notifyPayTypeInfo(resJsonObj.getOrderInfo());
			}

			cashier.nofityChargeTypeInfo(resJsonObj.RechrTypeList);
			
			// Only the first notify URL is used. An empty string makes MessageCreater leave out
			// the url bundle.
			Notify_Schema[] schemas = resJsonObj.getNotifyUrl();
			String url = "";
			if (schemas != null && schemas.length > 0) {
				url = schemas[0].notifyUrl;
			}
			prograssBarDismiss();
			Message message = MessageCreater.creatMessage(
					10103, resJsonObj.getAppRespSign(),
					resJsonObj.getmHeader().RetCode,
					ViewInfoCache.getInstance().getRegLeadFlag(), url);
			handler.sendMessage(message);
			String warn = "充值成功 RetCode " + resJsonObj.getmHeader().RetCode + " errMsg " +
					resJsonObj.getmHeader().ErrMsg;
			AppLog.debug(warn);

			// after a successful charge, pay the order with the wallet
			Paytype_Schema pay_type = cashier.getPayType(5);
			// bulidPayInfo also makes type 5 the cashier's current selection and replaces
			// orderBean. startPay then pays that new order with the current ignoreLast. Without a
			// type 5 entry the flow ends after message 10103.
			if (pay_type != null) {
				bulidPayInfo(pay_type).setBalance_a(cashier.getPlusBalance());
				startPay(orderBean, activity);
			}
		}

		/**
		 * Handles a failed top-up query. Code 6904 only shows a toast and posts nothing. Codes
		 * 317, 320 and 321 refresh the cashier from the attached response and post 10095. Every
		 * other code posts 10104.
		 */
		@Override
		public void onQueryPayResultFail(int errcode, String errmsg, Object... objects) {
			AppLog.debug("onQueryPayResultFail(retCode:["+errcode
					+"],errMsg:["+errmsg+"])");
			prograssBarDismiss();
			if(errcode == 6904){
				Toast toast = Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (errcode == PayRetCode.UNENOUGH_BALANCE_IN_CARD_317 ||
					errcode == PayRetCode.OVERDUE_BINDED_CARD_320 ||
					errcode == PayRetCode.CANT_DEDUCT_FROM_CARD_321) {
                // The response is optional: objects[0] is used only when present and non-null.
                // Without it the cashier is left unchanged, but 10095 and the toast still go out.
                QueryRsp queryRsp = null;
                if(objects != null && objects.length > 0 && objects[0] != null) {
                    queryRsp = (QueryRsp) objects[0];
                    cashier.updateLastPayType(activity, orderBean.getPayChannel());
                    if (queryRsp.getAccountInfo() != null) {
                        cashier.notifyAccountChanged(queryRsp.getAccountInfo());
                    }
                    ViewInfoCache.getInstance().notifyInitOrUpdate(queryRsp.getViewSchema());
                    if (queryRsp.getOrderInfo() != null) {
                        cashier.notifyFeeInfo(queryRsp.getOrderInfo());
                        cashier.notifyPayTypeInfo(queryRsp.getOrderInfo());
                    }
                    if (queryRsp.RechrTypeList != null) {
                        cashier.nofityChargeTypeInfo(queryRsp.RechrTypeList);
                    }

                    //执行UI更新
                    Account_Schema account = queryRsp.getAccountInfo();
                    Order_Schema order = queryRsp.getOrderInfo();
                    View_Schema view = queryRsp.getViewSchema();
                    if (account != null) {
                        cashier.notifyAccountChanged(account);
                    }
                    if (order != null) {
                        cashier.notifyFeeInfo(order);
                        cashier.notifyPayTypeInfo(order);
                    }
                    if (view != null) {
                        ViewInfoCache.getInstance().notifyInitOrUpdate(view);
                    }
                }
                Message message = MessageCreater.creatMessage(10095, errmsg, errcode, -1, "");
                handler.sendMessage(message);
                if(!TextUtils.isEmpty(errmsg)) {
                    Toast toast = Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

				return;
			}
			Message message = MessageCreater.creatMessage(
					10104, errmsg, errcode, -1, "");
			handler.sendMessage(message);
			String warn = "充值失败 RetCode " + errcode + " errMsg " +
					errmsg;
			AppLog.debug(warn);
		}

		@Override
		public void onQueryPayResultCancel() {
		}
	}
	
	/**
	 * Each call creates a new dialog and overwrites the field. Only the latest dialog can be
	 * closed by prograssBarDismiss. The title argument is not applied.
	 */
	public void showPrograssBar(Activity activity, String title,
			String message) {
		AppLog.debug("---this is show prograss---");
		progressDialog = new IPayLoadingDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	public void prograssBarDismiss() {
		AppLog.debug("---this is dismiss prograss---");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Clearing the field makes repeated dismiss calls do nothing.
			progressDialog = null;
		}
	}

	private ProgressDialog progressDialog;

	/**
	 * Packs a handler message with the code in what, a string in obj and two ints. The url goes
	 * into the data Bundle under "url" only when it is non-empty.
	 */
	private static class MessageCreater {
		public static Message creatMessage(int what, String obj, int arg1, int arg2, String url) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			message.arg1 = arg1;
			message.arg2 = arg2;
			if (!TextUtils.isEmpty(url)) {
				
				Bundle data = new Bundle();
				data.putString("url", url);
				message.setData(data);
			}
			return message;
		}
	}
	public static final int OPER_NULL = 0;
	/**
	 * Stamped onto each order through setIgnoreLast. The callbacks set it to 1 after most cancels
	 * and failures, and to 0 when a query is abandoned or still pending. update() can set any
	 * value.
	 */
	private int ignoreLast = 0;
	
	/**
	 * Only request code 10 is handled. For that code, data and its extras must be non-null,
	 * because they are read without checks.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		QueryPayResultCallback queryPayResult;
		switch (requestCode) {
		case 10:
			String payResult = data.getExtras().getString("pay_result");
			// Both "success" and "fail" lead to a server query of curOrderId. Only the server's
			// answer decides the final result.
			if("success".equals(payResult) || "fail".equals(payResult))
			{
				if (charge) {
					queryPayResult = new ChargeOrderQuery();
				} else {
					queryPayResult = new OrderQuery();
				}
				query(charge, curOrderId, getmCurrPayType().PayType, queryPayResult);
			}
			else if("cancel".equals(payResult)) {
				// A cancel sends no query; it only marks ignoreLast so the next order carries 1.
				ignoreLast = 1;
			}
			// Runs for every pay_result value on request 10, including unknown ones, which neither
			// query nor change ignoreLast.
			prograssBarDismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the query after a normal payment. It turns the server answer into handler messages
	 * and sets ignoreLast for the next order.
	 */
	class OrderQuery implements QueryPayResultCallback{
		
		@Override
		public void onQueryPayResultSuccess(QueryRsp resJsonObj) {
			AppLog.debug("---this is pay query succ---");
			// Pay type 5, which ChargeOrderQuery uses as the wallet, is not saved as the last pay
			// type. All other types are.
			if (orderBean.getPayChannel().PayType != 5) {
				cashier.updateLastPayType(activity, orderBean.getPayChannel());
			}
			cashier.notifyAccountChanged(resJsonObj.getAccountInfo());

			prograssBarDismiss();
			
			ViewInfoCache.getInstance().notifyInitOrUpdate(resJsonObj.getViewSchema());
			if (resJsonObj.getOrderInfo() != null) {
				cashier.notifyFeeInfo(resJsonObj.getOrderInfo());
				cashier.notifyPayTypeInfo(resJsonObj.getOrderInfo());
			}

			if (resJsonObj.RechrTypeList != null) {
				cashier.nofityChargeTypeInfo(resJsonObj.RechrTypeList);
			}

			appRespSign = resJsonObj.getAppRespSign();
			Notify_Schema[] schemas = resJsonObj.getNotifyUrl();
			String url = "";
			if (schemas != null && schemas.length > 0) {
				url = schemas[0].notifyUrl;
			}
			// Success posts 10094 with the registration info as obj, 0 as arg1, the registration
			// lead flag as arg2, and the first notify URL.
			Message message = MessageCreater.creatMessage(10094, ViewInfoCache
					.getInstance().getRegInfo(), 0, ViewInfoCache
					.getInstance().getRegLeadFlag(), url);
			handler.sendMessage(message);

			String warn = "支付成功 RetCode " + resJsonObj.getmHeader().RetCode + " errMsg " +
					resJsonObj.getmHeader().ErrMsg;
			AppLog.debug(warn);
			// The report uses the RetCode as a string, the channel description and the server
			// message.
			CacheUtil.report(resJsonObj.getmHeader().RetCode + "", orderBean.getPayChannel().PayTypeDesc, resJsonObj.getmHeader().ErrMsg);
		}

		/**
		 * Failure handling depends on errcode. 6904 and the card codes 317, 320 and 321 each
		 * return early. Any other code posts 10095 and then sets ignoreLast.
		 */
		@Override
		public void onQueryPayResultFail(int errcode, String errmsg, Object... objects) {
			AppLog.debug("onQueryPayResultFail(retCode:["+errcode
					+"],errMsg:["+errmsg+"])");
			prograssBarDismiss();
			// Here only a payment sets ignoreLast to 1; a top-up leaves it. In both cases only a
			// toast is shown.
			if(errcode == 6904){
				if (!isCharge()) {
					ignoreLast = 1;
				}
				Toast toast = Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (errcode == PayRetCode.UNENOUGH_BALANCE_IN_CARD_317 ||
					errcode == PayRetCode.OVERDUE_BINDED_CARD_320 ||
					errcode == PayRetCode.CANT_DEDUCT_FROM_CARD_321) {
                QueryRsp queryRsp = null;
                if(objects != null && objects.length > 0 && objects[0] != null) {
                    queryRsp = (QueryRsp) objects[0];
                    cashier.updateLastPayType(activity, orderBean.getPayChannel());
                    if (queryRsp.getAccountInfo() != null) {
                        cashier.notifyAccountChanged(queryRsp.getAccountInfo());
                    }
                    ViewInfoCache.getInstance().notifyInitOrUpdate(queryRsp.getViewSchema());
                    if (queryRsp.getOrderInfo() != null) {
                        cashier.notifyFeeInfo(queryRsp.getOrderInfo());
                        cashier.notifyPayTypeInfo(queryRsp.getOrderInfo());
                    }
                    if (queryRsp.RechrTypeList != null) {
                        cashier.nofityChargeTypeInfo(queryRsp.RechrTypeList);
                    }

                    //执行UI更新
                    Account_Schema account = queryRsp.getAccountInfo();
                    Order_Schema order = queryRsp.getOrderInfo();
                    View_Schema view = queryRsp.getViewSchema();
                    if (account != null) {
                        cashier.notifyAccountChanged(account);
                    }
                    if (order != null) {
                        cashier.notifyFeeInfo(order);
                        cashier.notifyPayTypeInfo(order);
                    }
                    if (view != null) {
                        ViewInfoCache.getInstance().notifyInitOrUpdate(view);
                    }
                }
                // After a card failure the next order always carries ignoreLast 1.
                ignoreLast = 1;
                Message message = MessageCreater.creatMessage(10095, errmsg, errcode, -1, "");
                handler.sendMessage(message);

                if(!TextUtils.isEmpty(errmsg)) {
                    Toast toast = Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
				return;
			}

			Message message = MessageCreater.creatMessage(
					10095, errmsg, errcode, -1, "");
			handler.sendMessage(message);

            // Code 322 on pay type 1 or 2 clears ignoreLast, and every other case sets it. For
            // example, 322 on type 2 gives 0, while 322 on type 6 gives 1.
            if (errcode == PayRetCode.ORDER_IN_BUSSINESS_322 && (orderBean.getPayChannel().PayType == 2
                    || orderBean.getPayChannel().PayType == 1)) {
                ignoreLast = 0;
            } else {
                ignoreLast = 1;
            }

			String warn = "支付失败 RetCode " + errcode + " errMsg " +
					errmsg;
			AppLog.debug(warn);
			CacheUtil.report(errcode + "", orderBean.getPayChannel().PayTypeDesc, errmsg);
		}

		/**
		 * The user stopped waiting for the result. Virtual pay is cleared, 10108 is posted with
		 * PAY_CANCEL in arg1, and ignoreLast goes back to 0.
		 */
		@Override
		public void onQueryPayResultCancel() {
			Cashier.instance().setVirualPay(false);
			Message message = MessageCreater.creatMessage(
					10108, "放弃订单查询", PayRetCode.PAY_CANCEL, -1, "");
			handler.sendMessage(message);
			ignoreLast = 0;
		}

	}
	
	
	/**
	 * The default pay callback used when startPay gets none. It records the order id from each
	 * result and decides whether to query the server.
	 */
	class OrderPayCallback implements PayCallback{
		/**
		 * Records the order, posts 10090 at once, and then queries. The final success or failure
		 * message comes from the query callback.
		 */
		@Override
		public void onPaySuccess(String orderID, View_Schema view_Schema) {
			AppLog.debug("---this is pay succ---");
			setCurOrderID(orderID);
			prograssBarDismiss();

			handler.sendEmptyMessage(10090);
			//query
			if (charge) {
				query(charge, orderID, getmCurrPayType().PayType, new ChargeOrderQuery());
			} else {
				query(charge, orderID, getmCurrPayType().PayType, new OrderQuery());
			}

			String warn = "支付完成：成功 订单号:" + orderID;
			AppLog.debug(warn);
		}
		
		/**
		 * Handles a failed payment. It records the order id and then checks a set of special codes
		 * before falling back to a server query.
		 */
		@Override
		public void onPayFail(String orderID, int errorCode, String message, View_Schema view_Schema) {
			AppLog.debug("---this is pay fail---");
			setCurOrderID(orderID);
			prograssBarDismiss();
			// -987123 ends silently after setting ignoreLast to 1. No handler message is sent.
			if (errorCode == -987123) {
				ignoreLast = 1;
				return;
			}

			// -987124 is forwarded with -987124 as the message code. Only a payment also sets
			// ignoreLast to 1.
			if (errorCode == -987124) {
				if (!charge) {
					ignoreLast = 1;
				}
				Message msg = MessageCreater.creatMessage(-987124, message, 0, 0, "");
				handler.sendMessage(msg);
                return;
			}

			// Every other failure posts 10091 before any further checks. A cancel stops right
			// after that message.
			handler.sendEmptyMessage(10091);

			if (errorCode == PayRetCode.PAY_CANCEL) {
				return;
			}

			// Without an order id there is nothing to query, so only a toast with the channel's
			// message is shown.
			if (TextUtils.isEmpty(orderID)) {
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			//query
			if (charge) {
				query(charge, orderID, getmCurrPayType().PayType, new ChargeOrderQuery());
			} else {
				query(charge, orderID, getmCurrPayType().PayType, new OrderQuery());
			}
			String warn = "支付完成：失败  订单号：" + orderID + " errCode " +
					errorCode + " errMsg " + message;
			AppLog.debug(warn);
		}
		
		/**
		 * A PLUGIN_UPDATE cancel clears ignoreLast and posts nothing. Any other cancel sets it to
		 * 1 and posts 10092.
		 */
		@Override
		public void onPayCancel(int requestCode) {
			AppLog.debug("---this is pay cancel---");
			prograssBarDismiss();
			if(requestCode == PayRetCode.PLUGIN_UPDATE){
				ignoreLast = 0;
			}else {
				ignoreLast = 1;
				handler.sendEmptyMessage(10092);
			}
			AppLog.debug("支付取消");
		}
		
		/**
		 * Saves the earlier order and its channel for on517Call. Code 6110 queries that order
		 * using the current pay type. Code 6111 posts 10093 with the earlier channel's PayType as
		 * arg1. Any other code is only logged.
		 */
		@Override
		public void onQueryPrev(String orderID, Paytype_Schema payType_Schema, int errorCode, String errMsg) {
			AppLog.debug("---this is pay queryPrev---");
			prograssBarDismiss();
			prevOrderId = orderID;
			prevPayChannel = payType_Schema;
			setCurOrderID(orderID);
			switch(errorCode){
			case 6110:
				//query
				if (charge) {
					query(charge, orderID, getmCurrPayType().PayType, new ChargeOrderQuery());
				} else {
					query(charge, orderID, getmCurrPayType().PayType, new OrderQuery());
				}
				break;
			case 6111:
				Message message = MessageCreater.creatMessage(
					10093, errMsg, payType_Schema.PayType, -1, "");
				handler.sendMessage(message);
				break;
			}
			String warn = "下单失败：errCode " +
					errorCode;
			AppLog.debug(warn);


		}

		/**
		 * Stores the given value as ignoreLast and posts 13000.
		 */
		@Override
		public void update(int value) {
			ignoreLast = value;
			handler.sendEmptyMessage(13000);
		}

		/**
		 * Handles an order that could not be placed. objects[1], when present, is a View_Schema
		 * whose registration lead flag becomes arg2 of the final message.
		 */
		@Override
		public void onOrderFail(String orderID, int errorCode, String msg, Object... objects) {
			AppLog.debug("---this is orderFail---");
			prograssBarDismiss();
			int acitvationFlag = 0;
            if (objects != null && objects.length > 1) {
                if (objects[1] != null) {
                    acitvationFlag = ((View_Schema) objects[1]).getLeadRegFlag();
                }
            }

            // For codes 320 and 321, objects[0] must be a JSON string. Its bindid, or "" when
            // absent or unparsable, is passed to the cashier as a changed card binding before
            // 10101 is posted.
            if (objects != null && objects.length > 0
                    && (errorCode == PayRetCode.OVERDUE_BINDED_CARD_320 || errorCode == PayRetCode.CANT_DEDUCT_FROM_CARD_321)) {
                String bindId = "";
                try {
                    JSONObject jsonObject = new JSONObject((String)objects[0]);
                    if (jsonObject.has("bindid")) {
                        bindId= (String)jsonObject.get("bindid");

                    }
                } catch (JSONException e) {
                    AppLog.error("320/321 errorcode, parse bindid's json error. json = " + objects[0]);
                }
                Cashier.instance().notifyAccountChangedCardBind(new String[]{bindId});
                Message message = MessageCreater.creatMessage(
                        10101, msg, errorCode, acitvationFlag, "");
                handler.sendMessage(message);
                String warn = "下单失败：订单号 " + orderID +  " errCode " +
                        errorCode + " errMsg " + msg;
                AppLog.debug(warn);
                return;

            }
			// For 9876 the break only leaves the switch. The handler then gets 9876 followed by
			// the 10101 below. 6110 and 317 query the order instead, and 6111 posts 10093 with no
			// 10101.
			switch(errorCode){
			case 9876:
				Message message = MessageCreater.creatMessage(
						9876, msg, -1, -1, "");
					handler.sendMessage(message);
					break;
			case 6110:
			case PayRetCode.UNENOUGH_BALANCE_IN_CARD_317:
				//query
				if (charge) {
					query(charge, orderID, getmCurrPayType().PayType, new ChargeOrderQuery());
				} else {
					query(charge, orderID, getmCurrPayType().PayType, new OrderQuery());
				}
				return;
			case 6111:
				message = MessageCreater.creatMessage(
						10093, msg, -1, -1, "");
				handler.sendMessage(message);
				return;
			default:
				break;
			}
			Message errmsg = MessageCreater.creatMessage(
					10101, msg, errorCode, acitvationFlag, "");
			handler.sendMessage(errmsg);

		}

        @Override
        public void updateOrderID(String orderID) {
            setCurOrderID(orderID);
        }

        @Override
        public void onOrderSuccess() {
            prograssBarDismiss();
        }

    }


    /**
     * Asks whether to abandon an order whose result is still being queried. Retrying re-sends the
     * stored orderBean. Continuing queries prevOrderId, so onQueryPrev must have run first or
     * prevPayChannel is null.
     */
    public void on517Call(final Activity payActivity, String cpXml) {
        new CommonDialog.Builder(payActivity).setTitle("提示").setCancelable(false).
                setMessage("您有一笔订单查询支付结果中，是否放弃这笔订单重新支付？").
                setPositiveButton("重新支付", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // A top-up retries with the current ignoreLast. A payment sets it to 1
                        // first, so the new order carries 1.
                        if (isCharge()) {
                            startCharge(orderBean, payActivity);
                        } else {
                            ignoreLast = 1;
                            startPay(orderBean, payActivity);
                        }
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("继续查询", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Continuing always uses OrderQuery and the earlier channel's PayType.
                        // ignoreLast is set to 0 only after the query has been started.
                        query(charge, prevOrderId, prevPayChannel.PayType, new OrderQuery());
                        dialog.dismiss();
                        dialog.cancel();
                        ignoreLast = 0;
                    }
                }).show();

    }

    /**
     * Goes straight to the core startPay, so the combined payment shares the same callback and
     * channel handling.
     */
    @Override
    public void startComboPay(OrderBean orderBean, PayCallback payCallback, Activity activity) {
        startPay(orderBean, payCallback, activity);
    }

    /**
     * Receives the session response. It always dismisses the loading dialog, and on failure it
     * reports once to the static pay-result callback and then clears it.
     */
    class BegSessionListener implements NetworkCallback {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onError(JSONObject resObject) {
            prograssBarDismiss();
            int errcode = -1;
            String errMsg = "";
            // ErrMsg is read first. If that key is missing, RetCode is skipped and the code stays
            // -1.
            try {
                errMsg = resObject.getString("ErrMsg");
                errcode = resObject.getInt("RetCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty or missing message is replaced by the network-unavailable string resource.
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = ResourceLookup.getString(AppSession.getInstance().getContext(), "pay_network_unconnent");
            }
            String warn = "BegSession失败" + resObject.toString();
            AppLog.debug(warn);

            final int errorCode = errcode;
            final String message = errMsg;
            new CommonDialog.Builder(activity).setMessage(message).setTitle("提示").setCancelable(false)
                    .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // codes not forwarded as they are are reported as 3
                            int res = 3;
                            // For example, with error code 5 not in ERROR_TO_CP, the callback gets
                            // 3. A code in the list is passed through unchanged.
                            for (int code : CoolPadPay.ERROR_TO_CP) {
                                if (code == errorCode) {
                                    res = code;
                                }
                            }

                            dialogInterface.dismiss();
                            dialogInterface.cancel();

                            // The static callback is used once and then cleared. It must be set
                            // before a session starts.
                            CoolPadPay.mPayResultCallback.onPayResult(res, "", message);
                            CoolPadPay.mPayResultCallback = null;
                        }
                    }).show();
            HashMap<String, String> keyValue = new HashMap<String, String>();
            keyValue.put("msg", errorCode+"");
            EventLog.report("cashier_failed", null);
        }

        @Override
        public void onPostExeute(JSONObject resObject) {
            AppLog.debug("---this is BegSession finish---");
            prograssBarDismiss();
            BegSessionCardPayRsp resJsonObj = BegSessionCardPayRsp.decodeJson(BegSessionCardPayRsp.class, resObject);
            // Only a decoded response with RetCode 0 counts as success. Any other RetCode, or a
            // response that could not be decoded, takes the else branch.
            if (resJsonObj != null && resJsonObj.getmHeader().RetCode == 0) {
                HashMap<String, String> keyValue = new HashMap<String, String>(1);
                keyValue.put("msg",
                        resJsonObj.getOrderInfo() != null ? resJsonObj.getOrderInfo().TransID : "");
                int type = PayConfigHelper.getInstance().getLastPayType();
                // Resets the cashier with the last used pay type before the order, account and
                // charge data from this response are applied.
                cashier.init(type);
                if (resJsonObj.ParamList != null && resJsonObj.ParamList.length != 0) {
                    PayConfigHelper.getInstance().put(resJsonObj.ParamList);
                }
                if (resJsonObj.clientCfg != null) {
                    PayConfigHelper.getInstance().updateClientCfg(resJsonObj.clientCfg);
                }


                if (resJsonObj.getOrderInfo() != null) {
                    cashier.notifyFeeInfo(resJsonObj.getOrderInfo());
                    cashier.notifyPayTypeInfo(resJsonObj.getOrderInfo());
                }

                // A returned user is saved to the account cache, and its token becomes the session
                // token for later token-bearing requests such as setNewPassword.
                if (resJsonObj.userInfo != null) {
                    AccountCacheHelper.getInstance().addOrUpdateAccount(activity, resJsonObj.userInfo);
                    AppSession session = AppSession.getInstance();
                    session.setToken(resJsonObj.userInfo.token);
                }
                if (resJsonObj.viewInfo != null) {
                    ViewInfoCache.getInstance().notifyInitOrUpdate(resJsonObj.viewInfo);
                }
                if (resJsonObj.adInfo != null) {
                    ADCache.getInstance().notifyInitOrUpdate(resJsonObj.adInfo);
                }

                if(resJsonObj.RechrTypeList != null) {
                    cashier.nofityChargeTypeInfo(resJsonObj.RechrTypeList);
                }

                cashier.notifyActivityInfo(resJsonObj);
                if (resJsonObj.AccountInfo != null) {
                    cashier.notifyAccountChanged(resJsonObj.AccountInfo);
                }
                // Runs after viewInfo has been applied to ViewInfoCache, so the hub style is read
                // from this response's view data.
                onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());

                String warn = "BegSession成功" + resObject.toString();
                AppLog.debug(warn);
                EventLog.report("cashier_show", null);
            } else {
                prograssBarDismiss();
                int errCode = -1;
                String msg;

                if (resJsonObj != null) {
                    msg = resJsonObj.getmHeader().ErrMsg;
                    errCode = resJsonObj.getmHeader().RetCode;
                } else {
                    msg = ResourceLookup.getString(AppSession.getInstance().getContext(), "pay_network_unconnent");
                }
                CoolPadPay.mPayResultCallback.onPayResult(errCode, "", msg);
                CoolPadPay.mPayResultCallback = null;

                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                String warn = "BegSession失败" + resObject.toString();
                AppLog.debug(warn);
                EventLog.report("cashier_failed", null);
            }
        }

        @Override
        public void dismissPD() {
            prograssBarDismiss();
        }
    }

    /**
     * Made by userAuth/userRegister: the sign-in service's answer goes to the caller's callback,
     * and a signed-in account is sent to the cashier, whose reply comes back here as 10081/10082.
     */
    class AccountChangeListener implements NetworkCallback, IAuthCallback {
        /**
         * Reference to the enclosing SDKMain. Handler messages posted from this listener go
         * through it.
         */
        SDKMain sdkMain = SDKMain.this;
        private final IAuthCallback authCallback;

        AccountChangeListener(IAuthCallback authCallback) {
            this.authCallback = authCallback;
        }

        /**
         * The caller's callback hears every result first. Only retCode 0 sends the account to the
         * server, with this listener receiving the reply.
         */
        @Override
        public void onAuthResult(int retCode, String msg, AccountBean account) {
            if (authCallback != null) {
                authCallback.onAuthResult(retCode, msg, account);
            }
            if (retCode == 0) {
                HttpReqTask.getInstance().accountChange(account, this);
            }
        }

        @Override
        public void onPreExecute() {

        }

        /**
         * arg1 is always -1 here, because only ErrMsg is read from the error object.
         */
        @Override
        public void onError(JSONObject resObject) {
            int errcode = -1;
            String errMsg = "";
            try {
                errMsg = resObject.getString("ErrMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = ResourceLookup.getString(AppSession.getInstance().getContext(), "pay_network_unconnent");
            }
            String warn = "切换账户失败" + resObject.toString();
            AppLog.debug(warn);
            Message message = new Message();
            message.what = 10082;
            message.arg1 = errcode;
            message.obj = errMsg;
            sdkMain.handler.sendMessage(message);
        }

        /**
         * On RetCode 0 the cashier gets the new account and any charge types, the loading overlay
         * is closed, and 10081 is posted.
         */
        @Override
        public void onPostExeute(JSONObject jsonObject) {
            AccountChangeRsp resp = AccountChangeRsp.decodeJson(AccountChangeRsp.class, jsonObject);
            if (resp != null && resp.getmHeader().RetCode == 0) {
                Cashier.instance().notifyAccountChanged(resp.getAccountInfo());
                if (resp.RechrTypeList != null) {
                    sdkMain.cashier.nofityChargeTypeInfo(resp.RechrTypeList);
                }
                LoadingHelper.dismiss();
                sdkMain.handler.sendEmptyMessage(10081);
             } else {
                // A decoded failure posts 10082 with the server's message and code. An undecodable
                // reply posts 10082 with the network message and -1.
                if (resp != null) {
                    LoadingHelper.dismiss();
                    Message message = MessageCreater.creatMessage(
                            10082, resp.getmHeader().ErrMsg, resp.getmHeader().RetCode, -1, "");
                    sdkMain.handler.sendMessage(message);
                } else {
                    Message message = MessageCreater.creatMessage(
                            10082, ResourceLookup.getString(AppSession.getInstance().getContext(), "pay_network_unconnent"), -1, -1, "");
                    sdkMain.handler.sendMessage(message);
                }
			}
        }

        @Override
        public void dismissPD() {

        }
    }

}
