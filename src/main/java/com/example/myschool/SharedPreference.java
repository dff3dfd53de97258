/*
 * Saves and reads a student PRN and name in the private preferences file Stud_PREFS. Each setter
 * commits synchronously. Getters return null when a key was never saved, or after
 * clearSharedPreference or removeValue have erased it.
 */
package com.example.myschool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

	public static final String SPREFS_NAME = "Stud_PREFS";
	public static final String SPRN_KEY = "SPREFS_PRN";
	public static final String SNAME_KEY = "SPREFS_NAME";
	

	public SharedPreference() {

		super();
	}

	// set the value in saved preference
	public void savePrn(Context context, String sprnpref) {

		SharedPreferences spref = context.getSharedPreferences(SPREFS_NAME,
																Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spref.edit();
		editor.putString(SPRN_KEY, sprnpref);
		// commit writes synchronously, blocking the caller until the write finishes.
		editor.commit();
	}
	// get value from saved preference
	// return user prn value

	public String getPrnValue(Context context) {

		SharedPreferences spref = context.getSharedPreferences(SPREFS_NAME,
																Context.MODE_PRIVATE);
		// The null default is what callers get before savePrn has run.
		String sprnpref = spref.getString(SPRN_KEY, null);
		return sprnpref;
	
	
	}
	// set the value in saved preference
		public void saveName(Context context, String snamepref) {

			SharedPreferences spref = context.getSharedPreferences(SPREFS_NAME,
																	Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spref.edit();
			editor.putString(SNAME_KEY, snamepref);
			editor.commit();
		}
		// get value from saved preference
		// return student name value

		public String getNameValue(Context context) {

			SharedPreferences spref = context.getSharedPreferences(SPREFS_NAME,
																	Context.MODE_PRIVATE);
			String snamepref = spref.getString(SNAME_KEY, null);
			return snamepref;
		
		
		}

	public void clearSharedPreference(Context context) {

		SharedPreferences spref = context.getSharedPreferences(SPREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spref.edit();
		// clear erases every key in the file, not only the two defined here.
		editor.clear();
		editor.commit();

	}

	public void removeValue(Context context) {

		SharedPreferences spref = context.getSharedPreferences(SPREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spref.edit();
		// Removes only the PRN and name keys and leaves any other keys in the file.
		editor.remove(SPRN_KEY);
		editor.remove(SNAME_KEY);
		editor.commit();

	}

}
