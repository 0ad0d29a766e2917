/*
 * Reads a resource entry from JSON: an integer type, matching the RES_TYPE values defined here,
 * and an info string that arrives URL-encoded and is decoded as UTF-8.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Resource_Schema extends ABSIO{
	public final static int RES_TYPE_VIRTRUAL=10;
	public final static int RES_TYPE_OBECLICK = 20;
	public final static int RES_TYPE_PLUS=30;
	public int ResrcType;
	public String ResrcInfo;

	
	@Override
	public void readFrom(JSONObject in) throws JSONException {
		if(null==in)
			return;
		if (in.has("ResrcType")) {
			ResrcType=in.getInt("ResrcType");
		}
		
		if (in.has("ResrcInfo")) {
			String tmp=in.getString("ResrcInfo");
			// A missing or empty ResrcInfo leaves the field holding whatever value it had before.
			if(!TextUtils.isEmpty(tmp))
			{
				try	{
					ResrcInfo = URLDecoder.decode(tmp,"UTF-8");
				} catch (UnsupportedEncodingException e)	{				
					// UTF-8 is a charset every Java runtime must support, so this default-charset
					// fallback is not expected to run.
					ResrcInfo = URLDecoder.decode(tmp);
				}
			}
			
		}

	}

	@Override
	public JSONObject writeTo(JSONObject out) throws JSONException {
		if(null==out)
			return null;
		return null;
	}

}
