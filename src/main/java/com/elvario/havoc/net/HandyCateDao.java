/*
 * Hands a request bundle to the shared NetService and returns the server's reply text.
 */
package com.elvario.havoc.net;

import android.content.Context;
import android.os.Bundle;

public class HandyCateDao
{
	Context mContext = null;
	
	public HandyCateDao(Context context)
	{
		mContext = context;
	}
	
	public String getServerData(Bundle bundle) throws NetworkException{
		return NetService.getInstance().doHttpRequest(bundle);
	}
	
}
