/*
 * An ArrayAdapter that shows each list element as text in a row inflated from a layout looked up
 * by name. A recycled row reuses the TextView stored in its tag.
 */
package com.fentenix.ui.paytype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

import java.util.List;

public class TextItemAdapter extends ArrayAdapter{
	private static final String TAG = TextItemAdapter.class.getSimpleName();
	private Context context ;
	private TextView textView;
	
	public TextItemAdapter(Context context ,List list){
		// The resource id 0 is never used for inflation, because getView inflates its own layout.
		super(context , 0 , list);	
		this.context = context;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			// Passing the parent with false gives the row its layout params without attaching it.
			view = (RelativeLayout) LayoutInflater.from(this.context).inflate(ResourceLookup.getLayoutId(context, "ipay_ui_text_item"), parent ,false);
			textView = (TextView) view.findViewById(ResourceLookup.getId(context, "textView_item"));	
			view.setTag(textView);
		}else{
			textView = (TextView) view.getTag();
		}
		// Elements are cast to CharSequence, so the list must hold text such as Strings.
		textView.setText((CharSequence) getItem(position));
		return view;		
	}

	
	
}
