/*
 * Builds the SDK's prompt dialog from settings gathered on a Builder: each setter stores a value
 * and returns the builder, show() calls create() to turn the stored values into a fresh view tree
 * and CommonDialog, shows it and widens its window. The builder keeps that last dialog, and
 * create() records its neutral and positive buttons on it, so setPositiveButton_bg has something
 * to restyle only after show() has run. A builder can be shown more than once; each show() makes a
 * new dialog and replaces the kept one.
 */
package com.fentenix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

/**
 * The SDK's prompt dialog: a title, a message or a custom view, and up to three buttons
 * (negative, neutral, positive from left to right). The views are built in code, so the dialog
 * needs no layout of its own. Every button dismisses the dialog after running its listener.
 */
public class CommonDialog extends Dialog {

    /**
     * Filled by create() with the result of addButton, so it stays null when no positive text was
     * set; setPositiveButton_bg reads it and the neutral button from the builder.
     */
    private Button positiveButton;
    private Button neutralButton;

    /**
     * The no-title feature must be requested before any content is set, which create() does only
     * afterwards; a window feature requested after setContentView makes the framework throw.
     */
    CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Zero means unset; it is read only when the title string is null or empty, so a non-empty
         * string title wins over it.
         */
        private int titleId;
        private String message;
        private View contentView;
        /**
         * Governs both the back key and a touch outside the dialog, since create() passes it to
         * both setters.
         */
        private boolean cancelable = true;
        private boolean messageCenter = false;
        /**
         * A null text means the button is left out; an empty string still adds a button, because
         * addButton checks only for null.
         */
        private String positiveText, negativeText, neutralText;
        /**
         * A listener may be null; its button then only dismisses the dialog.
         */
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        // The dialog built by the last show(), kept so its button can be restyled afterwards.
        private CommonDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessageCenter(boolean center) {
            this.messageCenter = center;
            return this;
        }

        /** A custom body shown instead of the message. */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Gives the confirm button of the shown dialog the named drawable as background. When the
         * dialog has no positive button, its neutral button counts as the confirm button. Does
         * nothing before show() or when the drawable does not exist.
         */
        public void setPositiveButton_bg(Context ctx, String drawableName) {
            if (dialog == null) {
                return;
            }
            // With only negative and neutral texts set, positiveButton is null and the neutral
            // button gets the background.
            Button target = dialog.positiveButton != null ? dialog.positiveButton : dialog.neutralButton;
            int resId = ResourceLookup.getDrawableId(ctx, drawableName);
            if (target != null && resId != 0) {
                target.setBackgroundResource(resId);
            }
        }

        public CommonDialog show() {
            // The kept reference is overwritten here, so after two shows only the second dialog
            // can be restyled.
            dialog = create();
            dialog.show();
            // Width at 85% of the screen; the height follows the content.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // For example a screen 1080 pixels wide gives 1080 × 0.85 = 918 pixels.
                lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
                window.setAttributes(lp);
            }
            return dialog;
        }

        private CommonDialog create() {
            final CommonDialog dlg = new CommonDialog(context);
            dlg.setCancelable(cancelable);
            // Same flag as the back key, so a non-cancelable dialog can be closed only through its
            // buttons or by code.
            dlg.setCanceledOnTouchOutside(cancelable);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(8));
            root.setBackgroundDrawable(bg);

            String titleText = title;
            // A title string of "" falls back to titleId; when both are empty no title view is
            // added at all.
            if (TextUtils.isEmpty(titleText) && titleId != 0) {
                titleText = context.getString(titleId);
            }
            if (!TextUtils.isEmpty(titleText)) {
                TextView titleView = new TextView(context);
                titleView.setText(titleText);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTextColor(Color.BLACK);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
                root.addView(titleView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (contentView != null) {
                // A view that already has a parent makes addView throw, which happens when the
                // same builder is shown again with its content view still in the previous dialog.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                root.addView(contentView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setGravity(messageCenter ? Gravity.CENTER
                        : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                messageView.setPadding(dp(20), dp(8), dp(20), dp(16));
                root.addView(messageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setPadding(dp(12), dp(4), dp(12), dp(12));
            // Added in this order, so buttons read negative, neutral, positive from left to right;
            // the negative button is not kept on the dialog.
            addButton(dlg, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dlg.neutralButton = addButton(dlg, buttons, neutralText, neutralListener,
                    DialogInterface.BUTTON_NEUTRAL);
            dlg.positiveButton = addButton(dlg, buttons, positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            // With no button texts the row is left out, and the dialog then closes only by
            // cancelling or by code.
            if (buttons.getChildCount() > 0) {
                root.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dlg.setContentView(root);
            if (dlg.getWindow() != null) {
                // A transparent window background lets the rounded white corners of root show
                // instead of the default window frame.
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dlg;
        }

        // Adds a button when it has a text; the click runs the listener, then dismisses.
        private Button addButton(final CommonDialog dlg, LinearLayout row, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                return null;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the dialog and the BUTTON_* constant of the button, as
                        // with a platform alert dialog.
                        listener.onClick(dlg, which);
                    }
                    dlg.dismiss();
                }
            });
            // Zero width with weight 1 splits the row evenly: with three buttons each gets a third
            // of the width left after margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.leftMargin = lp.rightMargin = dp(4);
            row.addView(button, lp);
            return button;
        }

        private int dp(float value) {
            // The float result is truncated: at density 1.5, dp(8) gives 12 and dp(4.5) would give
            // 6.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
