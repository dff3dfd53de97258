package com.example.myschool.imageslider;

//this class will be used to store all the tag name (KEY) to be used in AsyncTask for getting JSONObject response and in populating listview
public class TagName {

	//TAG for getting response / JSONObject response 
	public static final String TAG_STATUS = "status";
	/**
	 * Each value must equal the response's key exactly, since JSONObject lookups are
	 * case-sensitive.
	 */
	public static final String TAG_DATA = "data";
	public static final String TAG_IMAGES = "images";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_IMAGE_URL = "image_url";	
}
