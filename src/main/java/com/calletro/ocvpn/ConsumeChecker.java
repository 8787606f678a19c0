/*
 * Asks a billing server over HTTP GET whether a purchase may be consumed, and grants VIP days for
 * it when the server answers ok. The request runs asynchronously and its JSON answer arrives
 * through AioJsonHandler.
 */
package com.calletro.ocvpn;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeChecker
{	public static void checkConsume(final PurchaseManager manager, final com.a.a.a.a.g purchase)
	{
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.setMaxRetriesAndTimeout(5, 1000);
		client.setTimeout(40);
		
    	RequestParams params = new RequestParams();
    	// The value of purchase.b() goes out as sku and is the same value later passed to
    	// grantVipDays.
    	params.put("sku", purchase.b());
    	params.put("token", purchase.e());
    	params.put("payload", purchase.d());
    	
    	params.put("applicationId", manager.activity.getApplicationInfo().packageName);
    	
    	client.get("https://billing.example/ocvpnmaster/checkconsume", params, new AioJsonHandler(new AioJsonHandler.SuccessListener()
    	{
			@Override
			public void onSuccess2(JSONObject response)
			{
    			try
    			{
    				if(response.has("res"))
    				{
    					String res = response.getString("res");
    					// Any other answer, a missing res key or a JSON error grants nothing.
    					if(res.equalsIgnoreCase("ok"))
    					{
    						manager.grantVipDays(purchase.b());
    					}
    				}
    			} catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}));
    }
}
