/*
 * Builds a LinearLayout input row from the ipay_openid_common_input_layout resource. It fills the
 * title, the input hint and an optional tip from a CollectParam, and wires a clear icon that
 * empties the field. Views are found by resource name through ResourceLookup. The caller's
 * TextWatcher receives every edit, and getters hand back the input, the clear icon and the verify
 * button so outside code can toggle them.
 */
package com.fentenix.openid.channel.ipay.view;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.ipay.bean.CollectParam;
import com.fentenix.ui.resource.ResourceLookup;

/**
 * 通过ipay的方式，收集用户输入类型的View
 * 包含， 简单标题 ,
 * 主 输入框
 * 提示
 */
public class CollectView extends LinearLayout {
	private static final String TAG = CollectView.class.getSimpleName();
	
	 private  TextView titleView;
	 private EditText  editTextInput;
	 private ImageView imageViewClear;
	 private     LinearLayout       tipLayout;
	 private     TextView 			tipValueView;
	 private      Context   context;
	 private      Button     verifyButton;
	
	/**
	 * Skips inflation, so every view field stays null and the getters return null.
	 */
	public CollectView(Context context) {
		super(context);
	}
	
	
	 
	 
	public CollectView(Context context  , CollectParam  collectParam , final TextWatcher  textWatcher) {
		super(context);
		this.context=  context;
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Inflating with this as root attaches the layout's views as children, which the
		// findViewById calls below depend on.
		LayoutInflater.from(getContext()).inflate(ResourceLookup.getLayout(context, "ipay_openid_common_input_layout"), this);
		editTextInput= (EditText)  findViewById(ResourceLookup.getId(this.context, "cardNumberEditText"));
		titleView=(TextView)  findViewById(ResourceLookup.getId(this.context, "tv_master_title"));
		titleView.setText(collectParam.getTitle());
		editTextInput.setHint(collectParam.getHint());
		imageViewClear=(ImageView) findViewById(ResourceLookup.getId(this.context, "clear"));
		// INVISIBLE keeps the icon's space in the row; this class never shows it again, so callers
		// do that through getImageViewClear.
		imageViewClear.setVisibility(View.INVISIBLE);
		verifyButton=(Button) findViewById(ResourceLookup.getId(this.context, "button_verify_code"));
		verifyButton.setVisibility(View.GONE);
		tipLayout=(LinearLayout) findViewById(ResourceLookup.getId(this.context, "tip_layout"));
		if(collectParam.isShowTip()){
			tipLayout.setVisibility(View.VISIBLE);
			// tipValueView is looked up only here, so it stays null when the tip is hidden.
			tipValueView=(TextView) findViewById(ResourceLookup.getId(this.context, "tv_tip_value"));
			tipValueView.setHint(collectParam.getTipHint());
		}else{
			tipLayout.setVisibility(View.GONE);
		}
		
		//清除事件
		imageViewClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the TextWatcher added below, so the watcher sees a
				// clear like any other edit.
				editTextInput.setText("");
				imageViewClear.setVisibility(View.INVISIBLE);
			}
		});
		editTextInput.addTextChangedListener(textWatcher);
	}



	public ImageView getImageViewClear() {
		return imageViewClear;
	}
	public EditText getEditTextInput() {
		return editTextInput;
	}

	public Button getVerifyButton() {
		return verifyButton;
	}
	
}
