/*
 * Holds the push messages from a server reply. On success, BaseResult.fromJSONString calls
 * parseDetail, which reads each entry of the data array into a PushData with seven string fields.
 * Callers may then add or remove entries. toString writes the list back out as reply text that
 * fromJSONString can parse again.
 */
package com.elvario.havoc.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushResult extends BaseResult
{
	/**
	 * Empty until parseDetail finds a non-empty data array, which replaces it.
	 */
	private List<PushData> list = new ArrayList<PushData>();
	
	/**
	 * Keys shared by parseDetail and toString, so reading and writing use the same field names.
	 */
	private final String TID_STR = "tid";
	private final String TYPE_STR = "type";
	private final String TITLE_STR = "title";
	private final String CON_STR = "content";
	private final String LCON_STR = "lcontent";
	private final String TIME_STR = "time";
	private final String TIMES_STR = "times";
	
	/**
	 * One push message; every field is a plain string copied from the reply, the time values
	 * included.
	 */
	public class PushData{
		private String tid;
		private String type;
		private String title;
		private String content;
		private String lcontent;
		private String time;
		private String times;
		
		public String getContent()
		{
			return content;
		}
		public String getLContent(){
			return lcontent;
		}
		public String getTid()
		{
			return tid;
		}
		public String getTime()
		{
			return time;
		}
		public String getTimes()
		{
			return times;
		}
		public String getTitle()
		{
			return title;
		}
		public String getType()
		{
			return type;
		}
		public void setContent(String content)
		{
			this.content = content;
		}
		public void setLContent(String lcontent){
			this.lcontent = lcontent;
		}
		public void setTid(String tid)
		{
			this.tid = tid;
		}
		public void setTime(String time)
		{
			this.time = time;
		}
		public void setTimes(String times)
		{
			this.times = times;
		}
		public void setTitle(String title)
		{
			this.title = title;
		}
		public void setType(String type)
		{
			this.type = type;
		}
		
	}
	
	/**
	 * Appends to the parsed list, which is empty when the data array was empty or not parsed.
	 */
	public void addList(PushData data){
		list.add(data);
	}
	
	/**
	 * An out-of-range position throws IndexOutOfBoundsException.
	 */
	public void delList(int position){
		list.remove(position);
	}
	
	public List<PushData> getList() {
		return list;
	}
	
	@Override
	protected void parseDetail() throws JSONException {
		// getJSONArray throws if data is missing or not an array, which aborts fromJSONString.
		JSONArray array = jobj.getJSONArray(DATA_STR);
		// An empty array keeps whatever list the object already held instead of clearing it.
		if(array.length() > 0)
		{					
			list = new ArrayList<PushData>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PushData data = new PushData();
				
				// All seven keys must be present; a missing one throws and leaves the new list
				// partly filled.
				data.setTid(obj.getString(TID_STR));		
				data.setType(obj.getString(TYPE_STR));
				data.setTitle(obj.getString(TITLE_STR));
				data.setContent(obj.getString(CON_STR));		
				data.setLContent(obj.getString(LCON_STR));
				data.setTime(obj.getString(TIME_STR));
				data.setTimes(obj.getString(TIMES_STR));
				list.add(data);
			}
		}
		
	}
	
	@Override
	public String toString(){
		// Result and message are written as fixed values, so the server's original message is not
		// carried over.
		String str = "{\"result\":\"0\",\"message\":\"\",\"nexttime\":" + JSONObject.quote(nexttime) + ",";
		str += "\"" + DATA_STR + "\":[";
		// Each item's object is opened at its tid field and closed after the times field. Values
		// are quoted with their quotes and backslashes escaped.
		for(int i = 0; i < list.size(); i++){
			str += "{\"" + TID_STR + "\":" + JSONObject.quote(list.get(i).getTid()) + ",";
			str += "\"" + TYPE_STR + "\":" + JSONObject.quote(list.get(i).getType()) + ",";
			str += "\"" + TITLE_STR + "\":" + JSONObject.quote(list.get(i).getTitle()) + ",";
			str += "\"" + CON_STR + "\":" + JSONObject.quote(list.get(i).getContent()) + ",";
			str += "\"" + LCON_STR + "\":" + JSONObject.quote(list.get(i).getLContent()) + ",";
			str += "\"" + TIME_STR + "\":" + JSONObject.quote(list.get(i).getTime()) + ",";
			str += "\"" + TIMES_STR + "\":" + JSONObject.quote(list.get(i).getTimes()) + "}";
			// Commas go only between items, so two items give [{...},{...}] and an empty list
			// gives [].
			if(i < list.size() - 1){
				str += ",";
			}			
		}		
		str += "]}";
		return str;
	}

}
