/*
 * Offers two ways to fetch a URL with a GET and parse the whole body as one JSONObject:
 * HttpURLConnection or the Apache DefaultHttpClient. Unlike the app-level JSONParser, both let
 * IOException and JSONException reach the caller.
 */
package com.example.myschool.imageslider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	public JSONObject getJSONHttpURLConnection(String url) throws IOException, JSONException {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			return new JSONObject(sb.toString());
		} finally {
			// disconnect runs in finally, so the connection is released whether reading or parsing
			// fails.
			urlConnection.disconnect();
		}
	}

	public JSONObject getJSONHttpClient(String url) throws IOException, JSONException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
