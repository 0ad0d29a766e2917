/*
 * Drives the SMS verification-code step of a one-click payment. onCreate reads tip text and a
 * resend interval from the ResponseData passed under EXTRA_KEY_VERIFY, builds the screen and
 * starts a countdown. A Timer thread ticks once a second and posts MSG_COUNTDOWN or
 * MSG_COUNTDOWN_END to the shared handler, which relabels the resend button and, at the end,
 * switches its click to PayManager.resend. Submitting the code, resending and retrying all pass
 * that same handler to PayManager; the handler reads a result code from arg1 and turns it into
 * dialogs, toasts, navigation to card-entry screens or a PayManager.callback outcome. The
 * countdown field is shared between the timer thread and the main thread, and startCount has to
 * run after the params are parsed for the configured interval to take effect.
 */
package com.fentenix.fastpay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.core.PayManager;
import com.fentenix.core.protocol.request.RequestParam;
import com.fentenix.core.protocol.response.ResponseData;
import com.fentenix.fastpay.view.TitleBarManageOneClick;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入获取到的验证码
 *
 */
public class VerificationCodeActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = VerificationCodeActivity.class.getSimpleName();

    /**
     * 用户获取Verify数据的标识
     */
    public static final String EXTRA_KEY_VERIFY = "verify";

    /**
     * 用户获取RootActivity的标识
     */
    public static final String EXTRA_KEY_ROOT_ACTIVITY = "rootActivity";

    /**
     * 短信验证时顶部提示
     */
    private TextView tipsView;
    /**
     * 返回按钮
     */
    private RelativeLayout backLayout;
    /**
     * 验证码输入框
     */
    private EditText codeEditText;
    /**
     * 下一步按钮
     */
    private Button nextStepButton;
    /**
     * 重新获取
     */
    Button getCodeButton;
    /**
     * 收不到验证码
     */
    private TextView unreceivedCodeTip;
    /**
     * 保存Params
     */
    private RequestParam[] params;
    /**
     * 获取短信验证码时间
     */
    private int smsTime = 60; // 默认60秒
    /**
     * 短信提示
     */
    private String checkTip = "短信提示"; // 默认输入提示

    /**
     * 自定义标题栏
     */
    private TitleBarManageOneClick titleBar;

    public static final String EXTRA_KEY_NEWCARD_PAY = "newcardpay";
    /**
     * Set to this activity in onCreate; the phone-tip dialog and clickSpan use it for resource
     * lookups, layout inflation and starting the dialer.
     */
    private Context context;

    /**
     * Timer-to-UI codes carried in msg.what: MSG_COUNTDOWN refreshes the remaining seconds on the
     * resend button, and MSG_COUNTDOWN_END re-enables it.
     */
    private final int MSG_COUNTDOWN = 10001;
    private final int MSG_COUNTDOWN_END = 10002;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // The timer posts empty messages, so the label shows whatever the countdown
                    // field holds when the message is handled, not the value at the moment it was
                    // sent.
                    getCodeButton.setText("重新获取(" + countdown + ")");
                    getCodeButton.setEnabled(false);
                    break;
                case MSG_COUNTDOWN_END:
                    getCodeButton.setText("重新获取");
                    getCodeButton.setEnabled(true);
                    // After the countdown ends, a click asks PayManager to resend the SMS instead
                    // of restarting the local timer; its replies come back to this same handler.
                    getCodeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 短信重发
                            PayManager.resend(VerificationCodeActivity.this, handler);
                        }
                    });
                    break;
            }

            // PayManager result codes arrive in arg1; depending on the code, arg2 holds a
            // sub-reason and obj holds a message string or a ResponseData.
            switch (msg.arg1) {

                case PayManager.RESEND_FAILED:
                    // A busy server is retried through PayManager with this handler, so the
                    // retry's outcome also lands here; any other resend failure only shows the
                    // text from msg.obj.
                    if (msg.arg2 == PayManager.SERVER_BUSY) {
                        PayManager.retry(VerificationCodeActivity.this, this);
                    } else {
                        PayManager.showMessage(VerificationCodeActivity.this, (String) msg.obj);
                        Map<String, String> resultMessage = new HashMap<String, String>();
                        resultMessage.put("msg", "-97");
                        resultMessage.put("code", "-1");
                    }
                    break;
                case PayManager.RETRY:
                    PayManager.retry(VerificationCodeActivity.this, this);
                    break;

                case PayManager.REFUSED: {
                    // For REFUSED, obj is a ResponseData whose type chooses the reaction. With no
                    // type, codes 0 through 5 inclusive get the modal dialog, e.g. code 3, while
                    // code 6 or -1 only shows the message and leaves the user on this screen to
                    // try again.
                    final ResponseData data = (ResponseData) msg.obj;
                    if (TextUtils.isEmpty(data.type)) {
                        if (data.getError().code >= 0 && data.getError().code <= 5) {// 弹出对话框，点击确定调用取消回调
                            CommonDialog.Builder builder = new CommonDialog.Builder(
                                    VerificationCodeActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage(data.getError().message);
                            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                @SuppressLint("HandlerLeak")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishOneKeyPay();
                                    PayManager.callback.onCancel();
                                }
                            });
                            builder.show();
                            builder.setPositiveButton_bg(VerificationCodeActivity.this, "fentenix_oneclick_confirm_disable");
                        } else {
                            PayManager.showMessage(VerificationCodeActivity.this, data.getError().message);
                            Map<String, String> resultMessage = new HashMap<String, String>();
                            resultMessage.put("msg", "-97");
                            resultMessage.put("code", "-1");
                        }
                    } else {
                        if (!TextUtils.isEmpty(data.type)
                                && data.type.equalsIgnoreCase("cardno")) {
                            // type cardno returns to card-number entry; if an instance already
                            // exists in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
                            // above it, this screen included, and the toast tells the user why.
                            Intent intent = new Intent(VerificationCodeActivity.this,
                                    InputBankCarNoActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            Toast.makeText(VerificationCodeActivity.this,
                                    data.getError().message, Toast.LENGTH_LONG).show();
                        } else if (!TextUtils.isEmpty(data.type)
                                && data.type.equalsIgnoreCase("cardinfo")) {
                            // type cardinfo does the same for the screen that asks for further
                            // card details.
                            Intent intent = new Intent(VerificationCodeActivity.this,
                                    InputBankCarMoreInfoActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            Toast.makeText(VerificationCodeActivity.this,
                                    data.getError().message, Toast.LENGTH_LONG).show();
                        } else if (!TextUtils.isEmpty(data.type)
                                && data.type.equalsIgnoreCase("exit")) {
                            // type exit matches the code 0 to 5 dialog except for its outcome:
                            // confirming reports onFailure rather than onCancel.
                            CommonDialog.Builder builder = new CommonDialog.Builder(
                                    VerificationCodeActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage(data.getError().message);
                            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                @SuppressLint("HandlerLeak")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishOneKeyPay();
                                    PayManager.callback.onFailure();
                                }
                            });
                            builder.show();
                            builder.setPositiveButton_bg(VerificationCodeActivity.this, "fentenix_oneclick_confirm_disable");
                            Map<String, String> resultMessage = new HashMap<String, String>();
                            resultMessage.put("msg", "-97");
                            resultMessage.put("code", String.valueOf(data.getError().code));
                        } else {
                            // Any other type only shows the message and keeps the user here.
                            PayManager.showMessage(VerificationCodeActivity.this, data.getError().message);
                            Map<String, String> resultMessage = new HashMap<String, String>();
                            resultMessage.put("msg", "-97");
                            resultMessage.put("code", "-1");
                        }
                    }
                    break;
                }
                case PayManager.FAILED:
                    // FAILED and PAY_FAILED both carry a plain message string in obj and end the
                    // flow with onFailure, but only after the user confirms the dialog.
                    CommonDialog.Builder failBuilder = new CommonDialog.Builder(
                            VerificationCodeActivity.this);
                    failBuilder.setTitle("提示");
                    failBuilder.setMessage((String) msg.obj);
                    failBuilder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @SuppressLint("HandlerLeak")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishOneKeyPay();
                            PayManager.callback.onFailure();
                        }
                    });
                    failBuilder.show();
                    failBuilder.setPositiveButton_bg(VerificationCodeActivity.this, "fentenix_oneclick_confirm_disable");
                    Map<String, String> resultMessage = new HashMap<String, String>();
                    resultMessage.put("msg", "-97");
                    resultMessage.put("code", "-1");
                    break;

                case PayManager.PAY_FAILED: {
                    CommonDialog.Builder failureBuilder = new CommonDialog.Builder(
                            VerificationCodeActivity.this);
                    failureBuilder.setTitle("提示");
                    failureBuilder.setMessage((String) msg.obj);
                    failureBuilder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishOneKeyPay();
                            PayManager.callback.onFailure();
                        }
                    });
                    failureBuilder.show();
                    failureBuilder.setPositiveButton_bg(VerificationCodeActivity.this, "fentenix_oneclick_confirm_disable");
                    Map<String, String> failureResult = new HashMap<String, String>();
                    failureResult.put("msg", "-1");
                    break;
                }

                // MESSAGE only shows the text; the user stays here and can enter another code.
                case PayManager.MESSAGE:
                    PayManager.showMessage(VerificationCodeActivity.this, (String) msg.obj);
                    Map<String, String> paymentResult1 = new HashMap<String, String>();
                    paymentResult1.put("msg", "-9");
                    break;
                case PayManager.CANCELLED:
                    // CANCELLED shows the server text and reports onCancel once the dialog is
                    // confirmed.
                    CommonDialog.Builder builder = new CommonDialog.Builder(VerificationCodeActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage((String) msg.obj);
                    builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @SuppressLint("HandlerLeak")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishOneKeyPay();
                            PayManager.callback.onCancel();
                        }
                    });
                    builder.show();
                    builder.setPositiveButton_bg(VerificationCodeActivity.this, "fentenix_oneclick_confirm_disable");
                    break;
                case PayManager.SUCCESS:
                    // SUCCESS closes the payment screens and reports success at once, with no
                    // dialog.
                    finishOneKeyPay();
                    PayManager.callback.onSuccess();
                    Map<String, String> paymentResult = new HashMap<String, String>();
                    paymentResult.put("msg", "0");

                    break;
                case PayManager.RESENT:
                    // The button is disabled here right away, then startCount restarts the timer
                    // from smsTime and its first tick relabels the button.
                    getCodeButton.setText("重新获取(" + countdown + ")");
                    getCodeButton.setEnabled(false);
                    startCount();
                    Toast.makeText(VerificationCodeActivity.this, "短信验证码已经下发",
                            Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 声明使用自定义标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard hidden on entry and stops it from resizing or panning the layout when
        // it does open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // This comes after requestWindowFeature above, which Android requires to be called before
        // any content is set.
        setContentView(ResourceLookup.getLayout(this, "fentenix_oneclickpay_layout_input_verificode"));

        context = this;
        // 获取短信息的提示配置参数
        ResponseData verifyData = (ResponseData) getIntent().getSerializableExtra(EXTRA_KEY_VERIFY);
        // Without the verify extra, params stays null and the defaults of 60 seconds and the
        // built-in tip text stay in force.
        if (verifyData != null) {
            params = verifyData.getParams();
        }

        if (params != null) {
            for (RequestParam item : params) {
                // A later entry with the same name overwrites an earlier one; GetSmsTime must be a
                // decimal integer, or Integer.parseInt throws NumberFormatException and onCreate
                // fails.
                if (item.name.equals("SmsCheckTip")) {
                    checkTip = item.value;
                }
                if (item.name.equals("GetSmsTime")) {
                    smsTime = Integer.parseInt(item.value);
                }
            }
        }

        View titleView = findViewById(ResourceLookup.getId(this, "fentenix_oneclick_title_bar"));
        titleBar = new TitleBarManageOneClick(this, titleView);
        titleBar.setMasterTitle(ResourceLookup.getString(this, "bank_input_bank_phone_title"));
        titleBar.setSubTitle(ResourceLookup.getString(this, "bank_common_sub_title"));
        titleBar.setRightImageView(-1, View.GONE);
        // The back area of the title bar is handled by this activity's onClick(View), which tells
        // root and non-root launches apart.
        backLayout = (RelativeLayout) titleView.findViewById(ResourceLookup.getId(this, "title_bar_layout_back"));

        /**
         * 注册监听器
         */
        backLayout.setOnClickListener(this);

        tipsView = (TextView) findViewById(ResourceLookup.getId(this, "tv_tips"));
        tipsView.setText(checkTip);

        codeEditText = (EditText) findViewById(ResourceLookup.getId(this, "edit_verification_code"));
        // Limits the keyboard to digits.
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With nothing typed the button is disabled.
                if (s.length() <= 0) {
                    nextStepButton.setEnabled(false);
                    return;
                } else {
                    // Spaces are removed only for counting, so "12 3" counts as 3 characters and
                    // keeps the button disabled while "1234" enables it; there is no upper limit.
                    String str = s.toString().replace(" ", "").trim();
                    if (!TextUtils.isEmpty(str) && str.length() >= 4) {
                        nextStepButton.setEnabled(true);
                    } else {
                        nextStepButton.setEnabled(false);
                    }
                }
            }
        });

        nextStepButton = (Button) findViewById(ResourceLookup.getId(this, "nextStepButton"));
        nextStepButton.setEnabled(false);
        // 注册点击按钮的事件侦听
        nextStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交输入的验证码
                RequestParam[] params = new RequestParam[1];
                // Sends the raw field text, unchanged, as the single VerifyCode parameter of a
                // verifycode request; the answer comes back to handler as one of the arg1 result
                // codes.
                RequestParam param = new RequestParam();
                param.name = "VerifyCode";
                param.value = codeEditText.getEditableText().toString();
                params[0] = param;
                PayManager.sendRequest(VerificationCodeActivity.this,
                        "verifycode", params, handler);
            }
        });

        getCodeButton = (Button) findViewById(ResourceLookup.getId(this, "btn_verification_code"));
        // Stays disabled until MSG_COUNTDOWN_END. The handler then swaps this startCount listener
        // for one that asks PayManager to resend.
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCount();
            }
        });

        unreceivedCodeTip = (TextView) findViewById(ResourceLookup.getId(this, "tv_tip_verification_code"));
        unreceivedCodeTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a dialog whose body is the tip text followed by a tappable phone number,
                // both read from string resources.
                String title = "收不到验证码";
                String msg = ResourceLookup
                        .getText(context, "verification_code_tip");
                String strphone = ResourceLookup.getText(context,
                        "verification_code_tip_phoneNum");
                // Dashes are removed before the number is shown and dialed, so 12-34 becomes 1234;
                // the result goes into the phoneNumber field that clickSpan reads.
                if (strphone.indexOf("-") != -1)
                    phoneNumber = new String(strphone).replace("-", "");
                else
                    phoneNumber = strphone;

                CommonDialog.Builder builder = new CommonDialog.Builder(
                        VerificationCodeActivity.this);
                builder.setTitle(title);
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(
                        ResourceLookup.getLayout(VerificationCodeActivity.this, "oneclick_common_tip_layout"), null);
                ImageView imageTip = (ImageView) layout.findViewById(ResourceLookup
                        .getId(context, "image_tip"));
                imageTip.setVisibility(View.GONE);
                TextView tv = (TextView) layout.findViewById(ResourceLookup
                        .getId(context, "tv_tip"));
                tv.setPadding(34, 34, 34, 34);
                tv.setText(msg);

                SpannableString ms = new SpannableString(phoneNumber);
                // The span covers the whole number, so a tap anywhere on it dials.
                ms.setSpan(new clickSpan(), 0, phoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is what passes taps on to the ClickableSpan; the transparent
                // highlight avoids a colored block over the number while it is pressed.
                tv.setHighlightColor(Color.TRANSPARENT);
                tv.append(ms);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setContentView(layout);
                builder.setPositiveButton("我知道了",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                builder.show();
            }
        });
        // Started only after the params loop, so startCount copies the configured GetSmsTime into
        // countdown.
        startCount();
        isRootActivity = getIntent().getBooleanExtra(EXTRA_KEY_ROOT_ACTIVITY, false);
    }

    /**
     * Shared between the tip dialog, which fills it, and clickSpan, which dials it; it stays empty
     * until the tip dialog is first opened.
     */
    String phoneNumber = "";

    /**
     * Draws the phone number as an underlined link in a color from resources and, on tap, opens
     * the dialer with the number filled in; ACTION_DIAL does not place the call itself.
     */
    class clickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ResourceLookup.getColor(context, "ipay_oneclick_33b5e5_blue"));
            ds.setUnderlineText(true); // 设置是否添加下划线
        }

        @Override
        public void onClick(View widget) {
            Intent callIntent = new Intent(
                    "android.intent.action.DIAL",
                    Uri.parse("tel:" + phoneNumber));
            context.startActivity(callIntent);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back area is routed here.
        if (v.getId() == ResourceLookup.getId(this, "title_bar_layout_back")) {
            /**
             * 短信界面如果是直接弹出，点击返回退出当前activity并回调取消 否则点击返回继续返回
             */
            if (isRootActivity) {
                // isRootActivity comes from EXTRA_KEY_ROOT_ACTIVITY, read at the end of onCreate,
                // and is false when the extra is missing.
                finishOneKeyPay();
                PayManager.callback.onCancel();
                Map<String, String> resultMessage = new HashMap<String, String>();
                resultMessage.put("msg", "-9");
            } else {
                finish();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id yields a plain ProgressDialog; only id 0 gets its setup in onPrepareDialog.
        switch (id) {
            case 0:
                return new ProgressDialog(this);
            default:
                return new ProgressDialog(this);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ProgressDialog progressdialog;
        switch (id) {
            case 0:
                progressdialog = (ProgressDialog) dialog;
                // Dialog id 0 cannot be dismissed with back; it stays up until code dismisses it.
                progressdialog.setCancelable(false);
                progressdialog.setMessage("正在获取银行卡信息...");
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onKeyBack() {
        super.onKeyBack();
    }

    @Override
    public void onKeyBackCancle() {
        super.onKeyBackCancle();
    }

    @Override
    public void onKeyBackSure() {
        super.onKeyBackSure();
    }

    /**
     * Owned by startCount, which cancels both before creating new ones, and by onDestroy, which
     * cancels the timer.
     */
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onDestroy() {
        // Stops the tick thread so no countdown messages reach the handler after the activity is
        // destroyed.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Initialized from smsTime while the object is built, before onCreate parses GetSmsTime, so it
     * holds 60 until startCount copies the configured value. It is written by the timer thread and
     * read by the handler on the main thread.
     */
    int countdown = smsTime;

    /**
     * Each call resets the count to smsTime and cancels any running timer, so there is never more
     * than one live tick. A new Timer thread is created on every call.
     */
    public void startCount() {
        countdown = smsTime;
        if (timer != null)
            timer.cancel();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With smsTime 3, the ticks at 3 and 2 post MSG_COUNTDOWN and the ticks at 1, 0
                // and -1 post MSG_COUNTDOWN_END. At -1 the task cancels itself and leaves
                // countdown at 0.
                if (countdown > 1) {
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                } else {
                    handler.sendEmptyMessage(MSG_COUNTDOWN_END);
                }
                if (countdown < 0) {
                    if (timerTask != null)
                        timerTask.cancel();
                    timerTask = null;
                    countdown = 0;
                } else {
                    countdown--;
                }
            }
        };
        // A configured GetSmsTime of 0 or less schedules no ticks and enables the button at once;
        // otherwise the first tick runs immediately and then one follows every 1000 ms.
        if (countdown > 0)
            timer.schedule(timerTask, 0, 1000);
        else
            handler.sendEmptyMessage(MSG_COUNTDOWN_END);
    }
}
