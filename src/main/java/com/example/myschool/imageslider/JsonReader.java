/*
 * Turns a parsed server response into Product objects for the image slider.
 */
package com.example.myschool.imageslider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {

	// Reads the "images" array of the response's data into products
	public static List<Product> getHome(JSONObject jsonObject) throws JSONException {
		List<Product> products = new ArrayList<Product>();
		JSONArray images = jsonObject.getJSONArray(TagName.TAG_IMAGES);
		for (int i = 0; i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			// Every element needs the id, name and image URL keys named in TagName; a missing key
			// throws JSONException, and no partial list is returned.
			products.add(new Product(image.getString(TagName.KEY_ID),
					image.getString(TagName.KEY_NAME),
					image.getString(TagName.KEY_IMAGE_URL)));
		}
		return products;
	}
}
