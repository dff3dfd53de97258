/*
 * An IntentService that, on its worker thread, sends one GET through JSONParser to the URL in the
 * intent's "AppVersionRequest" extra. It relays the outcome as a broadcast whose extra carries the
 * response text. The action string comes from SplashScreen.UpdateVersionReceiver, so only a
 * receiver registered for that action sees the answer.
 */
package com.example.myschool;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks the update URL given in "AppVersionRequest" for the latest app version and broadcasts the
 * answer to the UpdateVersionReceiver of the open screen. A failed request answers
 * {"success":false}.
 */
public class UpdateVersionWebService extends IntentService {

	public UpdateVersionWebService() {
		super(UpdateVersionWebService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String requestUrl = intent.getStringExtra("AppVersionRequest");
		JSONObject json = new JSONParser().makeHttpRequest(requestUrl, "GET", new ArrayList<NameValuePair>());
		// JSONParser returns an empty object on failure, so a missing "success" key marks a failed
		// request; any response that has the key is forwarded whole.
		String responseMessage = json.has("success") ? json.toString() : "{\"success\":false}";
		Log.i("AppVersionResponse", responseMessage);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(SplashScreen.UpdateVersionReceiver.PROCESS_RESPONSE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("AppVersionResponseMessage", responseMessage);
		sendBroadcast(broadcastIntent);
	}
}
