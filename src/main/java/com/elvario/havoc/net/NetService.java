/*
 * Process-wide single instance that posts request bundles to one fixed push endpoint through
 * NetUtils.openUrl, passing along the context stored by init. Call init before the first request.
 * Requests go out one at a time because the instance is locked.
 */
package com.elvario.havoc.net;

import android.content.Context;
import android.os.Bundle;

public class NetService
{
    private static NetService INSTANCE = null;
    private static Context mContext = null;

    public static NetService getInstance()
    {
        if(INSTANCE == null)
        {
        	INSTANCE = new NetService();
        }
        return INSTANCE;
    }
    
    public static void init(Context context)
    {
      mContext = context;
    }
    
    private NetService(){}
  
    public synchronized String doHttpRequest(Bundle bundle) throws NetworkException{
    	synchronized (INSTANCE) {
    		return NetUtils.openUrl("http://push-server.example:7474/push/p.jsp", "post", bundle, mContext);
		}
    }
}
