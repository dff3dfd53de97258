/*
 * Fetches a JSON object from a URL through JSONParser, choosing its connection method by platform
 * version and passing IO and JSON errors to the caller.
 */
package com.example.myschool.imageslider;

import android.os.Build;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJSONObject {

	public static JSONObject getJSONObject(String url) throws IOException, JSONException {

		JSONObject jsonObj;
		JSONParser jsonParser = new JSONParser();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			jsonObj = jsonParser.getJSONHttpURLConnection(url);
		else
			jsonObj = jsonParser.getJSONHttpClient(url);
		return jsonObj;
	}
}
