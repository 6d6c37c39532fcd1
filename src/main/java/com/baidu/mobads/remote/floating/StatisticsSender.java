/*
 * Sends one HTTP request per event on its own thread. Only the response code is read and logged,
 * and any failure is dropped.
 */
package com.baidu.mobads.remote.floating;

import java.net.HttpURLConnection;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

/**
 * Sends a statistics event to the controller's base URL.
 */
class StatisticsSender extends Thread {
	final FloatingController owner;
	final int type;
	final String from;
	final String tag;
	final int adId;
	final int typeSrc;
	final int state;
	StatisticsSender(FloatingController owner, int type, String from, String tag,int adid,int typesrc,int state){
		this.owner = owner;
		this.type = type;
		this.from = from;
		this.tag = tag;
		this.adId = adid;
		this.typeSrc = typesrc;
		this.state=state;
	}
	@Override
	public void run() {
		super.run();

		try {
			// Example: type 36 with from "a" and a null tag yields the base URL with {type} set to
			// 36, followed by "&from=a&adid=...&typesrc=...&state=...".
			String url = owner.baseUrl.replace("{type}", ""+type);

			if (from!=null)  url += "&from="+from;
			if (tag!=null) url += "&tag="+tag;
			if (type==36){
				url+="&adid="+adId;
				url+="&typesrc="+typeSrc;
				url+="&state="+state;
			}

			// A parameter named b plus the current time in milliseconds makes each request URL
			// distinct.
			url += "&b"+System.currentTimeMillis() +"=1";
			url = RemoteUtils.buildUrl(url,type);
			// Passes 40000 and 60000 as the connection's timeout values.
			HttpURLConnection conn = RemoteUtils.openConnection(owner.context, url, 40000, 60000);
			conn.connect();
			int resp = conn.getResponseCode();
			Logger.log("sendData conn.getResponseCode() is:"+resp);
			conn.disconnect();
		} catch (Exception e) {
		}
	}

}
