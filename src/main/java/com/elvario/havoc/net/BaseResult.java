/*
 * Base for server replies. fromJSONString parses the JSON text, keeps the parsed object in jobj,
 * and reads the three common string fields. Only then, and only when result equals "0", does it
 * call the subclass's parseDetail, which reads the rest from jobj.
 */
package com.elvario.havoc.net;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResult{
	private final String RESULT_STR = "result";
	private final String MESSAGE_STR = "message";
	private final String NEXTTIME_STR = "nexttime";
	protected final String DATA_STR = "data";

	protected String result = null;
	protected String message = null;
	protected String nexttime = null;
	
	protected JSONObject jobj = null;
	
	public void fromJSONString(String jsonString) throws JSONException	{
		Log.d("JSON Result",jsonString);
		jobj = new JSONObject(jsonString);
		result = jobj.getString(RESULT_STR);
		message = jobj.getString(MESSAGE_STR);
		nexttime = jobj.getString(NEXTTIME_STR);

		// Any other result skips detail parsing, so subclass data keeps its defaults; a missing
		// common field has already thrown JSONException above.
		if("0".equals(result)){
			parseDetail();	
		}
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getNexttime() {
		return nexttime;
	}
	
	public String getResult() {
		return result;
	}
	
	protected abstract void parseDetail() throws JSONException;
	
	public void setNexttime(String nexttime) {
		this.nexttime = nexttime;
	}
	
}
