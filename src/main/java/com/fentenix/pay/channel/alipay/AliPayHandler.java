/*
 * Pays an order through the Alipay SDK. startPay asks the server for an order via OnOrder; on
 * success it runs PayTask on a worker thread, whose result comes back to messageHandler and is
 * mapped to PayCallback methods. orderBean, payCallback and payInfoBean are fields set during
 * startPay and the order callback, and the handler reads them later, so a second startPay before
 * the first result arrives replaces them. Each server outcome first calls onOrderSuccess, then
 * either starts payment or reports the specific result.
 */
package com.fentenix.pay.channel.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;

import java.util.HashMap;

public class AliPayHandler implements PayChannelInterface {
		public static final String TAG  =  AliPayHandler.class.getSimpleName();
		private Activity  activity;
		OrderBean   orderBean;
		PayCallback  payCallback;
		PayInfoBean payInfoBean;
		/**
		 * Created with no Looper argument, so handleMessage runs on the looper of the thread that
		 * constructs this handler object.
		 */
		private   Handler  messageHandler  =new Handler(){

			@Override
			public final void handleMessage(Message msg) {
				Result  result=new Result((String) msg.obj);
				// what is 1 only when PayTask returned; if it threw, what stays 0 and the default
				// branch reports the plugin failure.
				switch (msg.what) {
				case 1: {
					String resultStatus = result.getResultStatus(); //status 结果码

					HashMap<String, String> paramsMap = new HashMap<>();
					paramsMap.put("code", resultStatus);
                    // An empty FeeID tags the event as a recharge, and any other value tags it as
                    // a pay.
                    if(TextUtils.isEmpty(orderBean.getFeeID()))
                    {
                        paramsMap.put("PayType", "recharge");
                    }
                    else
                    {
                        paramsMap.put("PayType", "pay");
                    }
					EventLog.onEvent("alipay_return_code", paramsMap);
					// 4000 and any status not listed here invoke no callback.
					if (resultStatus.equals("4000")){
					}else if (resultStatus.equals("9000")){
						AppLog.info("---支付成功log-");
						payCallback.onPaySuccess(payInfoBean.getOrderID() ,payInfoBean.getView_Schema());
					}else if (resultStatus.equals("8000")){
						if(payCallback!=null){
							payCallback.onPayFail(payInfoBean.getOrderID(), 8000 , "正在处理中"  ,payInfoBean.getView_Schema());
						}
					}else if (resultStatus.equals("6001")){
						AppLog.info("---用户主动取消-log-");
						payCallback .onPayCancel(6001);
					}else if (resultStatus.equals("6002")){
						if(payCallback!=null){
							payCallback.onPayFail(payInfoBean.getOrderID(), 6002 , "网络连接出错"  ,   payInfoBean.getView_Schema());
						}
					}
					break;
				}
				default:
				{
					if(payCallback!=null){
						payCallback.onPayFail(payInfoBean.getOrderID(), 6002 , "支付宝插件异常" ,payInfoBean.getView_Schema());
					}
					break;
				}
				}
			}
		};
		
		@Override
		public void startPay(OrderBean orderBean, PayCallback payCallback , Activity  activity) {
				AppLog.debug("----- ------alipay   start-------------");
				AppLog.debug("----- : "+orderBean.toString());
				this.  orderBean=orderBean;
				this.  payCallback =payCallback;
				this.  activity=activity;
				new OnOrder().  requestOrder(activity, this.orderBean, new AbstractAsyncTask.Callback() {
					@Override
					public void onCallback(Object resp) {
							OrderMsgResponse  orderMsgResponse  =(OrderMsgResponse) resp;
							AppLog.debug("------------------resp :" + orderMsgResponse.getRetCode());
							AppLog.debug("------------------Msg  :" + orderMsgResponse.getErrorMsg());
							AppLog.debug("------------------PayChannel:" + orderMsgResponse.getPayChannel_child());
                            HashMap<String, String> paramsMap = new HashMap<>();
                            paramsMap.put("code", orderMsgResponse.getRetCode() + "");
                            if(TextUtils.isEmpty(orderBean.getFeeID()))
                            {
                                paramsMap.put("PayType", "recharge");
                            }
                            else
                            {
                                paramsMap.put("PayType", "pay");
                            }
                            EventLog.onEvent("alipay_interface", paramsMap);

							// RetCode 0 means the order was created; the PayInfoBean built here is
							// what messageHandler later reads for the order ID and view schema.
							if(orderMsgResponse.getRetCode()==0){
									payInfoBean=new PayInfoBean();
									payInfoBean.setOrderID(orderMsgResponse.getOrderID());
									if(orderMsgResponse.getPayChannel_child()!=null){
										payInfoBean.setPayChannel_child(orderMsgResponse.getPayChannel_child()  );
									}
									payInfoBean.setPayParam(orderMsgResponse.getPayParam() );
									payInfoBean.setPayChannel(orderBean.getPayChannel().PayType );
									payInfoBean.setPayInfo(orderMsgResponse.getPayInfo() );
									if(orderMsgResponse.getView_Schema()!=null){
									     payInfoBean.setView_Schema(orderMsgResponse.getView_Schema());
									}
									AppLog.info(orderMsgResponse.getPayParam()  );
									// An empty PayParam leaves nothing to hand to Alipay, so the
									// order is reported as failed with code 600 instead.
									if(!TextUtils.isEmpty( orderMsgResponse.getPayParam())){
										payCallback. onOrderSuccess();
										// PayTask.pay blocks until the Alipay flow finishes, so it
										// runs off the calling thread and its result is posted
										// back as a Message.
										Thread  thread =new Thread(){
											public void run() {
												Message msg = new Message();
												try {
													PayTask  payTask  =new PayTask(activity  );
													String result=payTask.pay(payInfoBean.getPayParam());
													msg.what = 1;
													msg.obj =result;
												} catch (Exception e) {
													e.printStackTrace();
												}
												// Sent even after an exception, so the handler
												// always gets a message, with what 0 in that case.
												messageHandler.sendMessage(msg);
											};
										};
										thread.start();
									}else{
										payCallback.onOrderSuccess();
										payCallback.onOrderFail(payInfoBean.getOrderID(),  600  , "支付通道维护中，请使用其他方式支付");
									}
							}else if(orderMsgResponse.getRetCode() ==  6111
									|| orderMsgResponse.getRetCode()==6110
									|| orderMsgResponse.getRetCode() == 6112
									)
							{
								// 6110, 6111 and 6112 skip payment: the caller gets onQueryPrev
								// with the server's order ID and message rather than onOrderFail.
								payCallback.onOrderSuccess();
								payCallback.onQueryPrev( orderMsgResponse.getOrderID(), orderBean.getPayChannel(),
										orderMsgResponse.getRetCode(), orderMsgResponse.getErrorMsg());
							}
							else{
								// Starts as "" and is replaced only by a non-empty server ID, so
								// onOrderFail never receives null here.
								String mOrderID = "";
								if(!TextUtils.isEmpty(orderMsgResponse.getOrderID()))
								{
									mOrderID = orderMsgResponse.getOrderID();
								}
								payCallback.onOrderSuccess();
								payCallback.onOrderFail(mOrderID,  orderMsgResponse.getRetCode()  ,  orderMsgResponse.getErrorMsg(), orderMsgResponse.getPayInfo(), orderMsgResponse.getView_Schema());
							}
					}
				});
		}

		@Override
		public void startComboPay(OrderBean orderBean, PayCallback payCallback,
				Activity activity) {
			// Combo payment takes the same path as a single payment.
			startPay(orderBean, payCallback, activity);
		}
}
