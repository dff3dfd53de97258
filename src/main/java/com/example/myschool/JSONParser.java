/*
 * Performs one blocking HTTP round trip and turns the response body into a JSONObject. The
 * parameters are URL-encoded into one name=value string joined by '&', which becomes either the
 * request body or the query string, depending on the method. Any IOException or JSONException is
 * logged and swallowed, so callers get an object in every case and must check for the keys they
 * need.
 */
package com.example.myschool;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Sends params as a form body ("POST") or a query string ("GET"). A failed request or an
	 * unreadable answer gives an empty JSONObject, so the caller's getInt throws JSONException.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		JSONObject jObj = new JSONObject();
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// The separator goes before every pair but the first: [a=1, b=2] gives "a=1&b=2".
				if (query.length() > 0)
					query.append("&");
				query.append(URLEncoder.encode(param.getName(), "UTF-8"));
				// a null value, such as a device without an ID, is sent as the name alone
				if (param.getValue() != null) {
					query.append("=");
					query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn;
			if (method.equals("POST")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			} else {
				// Any method other than "POST", including "GET", sends a plain request with the
				// parameters appended to the URL; an empty list leaves the URL as given.
				if (query.length() > 0)
					url += "?" + query;
				conn = (HttpURLConnection) new URL(url).openConnection();
			}
			// Reading the input stream performs the request; each line is rejoined with a newline,
			// so multi-line JSON still parses.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			jObj = new JSONObject(sb.toString());
		} catch (IOException e) {
			Log.e("JSONParser", "Request failed " + e.toString());
		} catch (JSONException e) {
			Log.e("JSONParser", "Error parsing data " + e.toString());
		}
		return jObj;
	}
}
