/*
 * Registers a student on the device and stores what the server returns in the local StudentDB
 * database. onCreate either sends the user straight to Studentselect when students are already
 * stored or shows the form; a sign-up click validates the three fields into sprn, smobileno and
 * sinstitutecode and starts the Registration task. That task posts these values with device
 * details, writes each returned student into the student table, then fetches a photo and a school
 * logo. insertBitmap and insertLogoBitmap store the images as PNG bytes on the row whose Prn
 * equals the shared Sprn field. All steps use the single db handle opened in onCreate.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener {
	
	EditText editPrn, editMobileno, editSchoolcode;
	TextView tv1;
	Button bsignup, bhelpdesk,babout;
	ImageView i1, i2, i3, i4;
	/**
	 * Filled from the server response (the StudID of the last returned row) and used as the row
	 * key by both image inserts; it is separate from sprn, which holds the typed PRN.
	 */
	String Sprn;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Refreshed from con in onCreate and on every sign-up click, so each check reflects
	 * connectivity at that moment.
	 */
	Boolean isInternetPresent = false;
	CheckInternetConnection con;
	private static final String LOGIN_URL = "http://portal.example/services/NewRegistration.php";
    String smobileno;
	SQLiteDatabase db;
	public final static String TABLE_NAME = "student";
    
	//JSON Node Names
	    private static final String TAG_MESSAGE = "message";
	    private static final String TAG_ORGCODE ="OrgCode";
	    private static final String TAG_INSTITUTECODE = "InstituteCode";
	    private static final String TAG_CLASSCODE = "BatchCode";
	    private static final String TAG_PRN = "StudID";
	    private static final String TAG_NAME = "StudentName";
	    private static final String TAG_ROLLNO = "RollNumber";
	    private static final String TAG_DIVISION = "Class_division";
	    private static final String TAG_CLASS= "CurrentClass";
	    private static final String TAG_CLASSTEACHER="UsName";
	    private static final String TAG_SCHOOL = "inst_name";
	    private static final String TAG_SUCCESS = "success";
	    private static final String TAG_DATA = "sdata";
	    private static final String TAG_MOBILENO="Mobile";
	    /**
	     * Holds the sdata array of a successful response; each element becomes one row of the
	     * student table.
	     */
	    private JSONArray Sdata = null;
	    private ProgressDialog pDialog;
	    String sprn, sinstitutecode;
	    /**
	     * Row count of the student table taken once in onCreate; the Cancel button of the
	     * no-internet dialog uses it to choose between Studentselect and the home screen.
	     */
	    int studentcount;
	   
	    private Context mContext;
         
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		
		//actionbar setup
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B71C1C"))); 
		
		//database setup
		DatabaseHelper ob=new DatabaseHelper(this,"StudentDB",null,1);
		db=ob.getWritableDatabase();
		con = new CheckInternetConnection(getApplicationContext());
		// CODE defaults to 0 when the extra is absent; 1234 keeps the form open even when students
		// are stored, so another one can be added.
		int code=getIntent().getIntExtra("CODE", 0);
		Log.i("CODE",String.valueOf(code));
		
		Cursor c=db.rawQuery("SELECT * FROM  " +TABLE_NAME, null);
		studentcount=c.getCount();
		// Example: with 2 stored rows and CODE 0, control goes to Studentselect and this activity
		// finishes; with 2 rows and CODE 1234, or with 0 rows, the form is shown. Any other code
		// with stored rows also shows the form.
		if(c.getCount()>0 && code==1234)
			{
			System.out.print("Add Student.Continue RegActivity");
		    c.close(); 
			}
		else if(c.getCount()>0 && code==0)
			{
			c.close();
			Intent i1=new Intent(RegActivity.this,Studentselect.class);
			startActivity(i1);
			finish();
			}
		// finish() does not return from onCreate, so this close and the view setup below still run
		// after a redirect.
		c.close();
		 
		editPrn = (EditText) findViewById(R.id.editText1);
		editMobileno = (EditText) findViewById(R.id.editText2);
		editSchoolcode = (EditText) findViewById(R.id.editText3);
		tv1 = (TextView) findViewById(R.id.textView1);
		bsignup = (Button) findViewById(R.id.button1);
		bsignup.setOnClickListener(this);
		bhelpdesk = (Button) findViewById(R.id.button3);
		bhelpdesk.setOnClickListener(this);
		babout=(Button) findViewById(R.id.button4);
		babout.setOnClickListener(this);
		i1 = (ImageView) findViewById(R.id.imageView1);
		i2 = (ImageView) findViewById(R.id.imageView2);
		i3=(ImageView) findViewById(R.id.imageView3);
		i4=(ImageView) findViewById(R.id.imageView4);
		
		 // For edittext hint size
		editPrn.setHint(Html.fromHtml("<small><small>"+getString(R.string.edit_prn_hint)+"</small></small>"));
		editMobileno.setHint(Html.fromHtml("<small><small>"+getString(R.string.edit_mobn_hint)+"</small></small>"));
		editSchoolcode.setHint(Html.fromHtml("<small><small>"+getString(R.string.edit_schoolcode_hint)+"</small></small>"));
		// Checks connectivity at start so the user is offered the settings screen before filling
		// in the form.
		isInternetPresent = con.isConnectingToInternet();	 
	    if (isInternetPresent == false)
	 	    showSettingsAlert();
	   }
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields bound in onCreate; connectivity is
		// checked again here because it may have changed since onCreate.
		if (v == bsignup) {
			isInternetPresent = con.isConnectingToInternet();	 
		    if (isInternetPresent)
		    	collectdata();
		    else
		    	showSettingsAlert();
		} 

		else if (v == bhelpdesk) {  
				Intent i = new Intent(RegActivity.this, Contact.class);
			    startActivity(i); 
			}
		else if (v == babout) {
			Intent i = new Intent(RegActivity.this, About.class);
		    startActivity(i);
			}
	} 
    
	// for internet connection checking
	public void showSettingsAlert() {
	    // Settings opens the system settings screen and leaves this activity in place; Cancel goes
	    // to Studentselect and finishes this activity when studentcount is above zero, and
	    // otherwise starts the home screen.
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegActivity.this);
 
           // Setting Dialog Title
           alertDialog.setTitle("Ooppss...!");
           // Setting Dialog Message
           alertDialog.setMessage("No Internet Connectivity.Do you want to go to settings menu?");
           // On pressing Settings button
           alertDialog.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
           Intent intent = new Intent(Settings.ACTION_SETTINGS);
           startActivity(intent);
             } 
          });
           // on pressing cancel button
           alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Uses the count taken in onCreate, not a fresh query.
            if(studentcount>0)
            {
            Intent i=new Intent(RegActivity.this,Studentselect.class);
        	startActivity(i); 
        	finish();
            } 
        else
        {
        Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent );
        }
            }
           });
        alertDialog.show();
	}

	
	// /// collect data from edittext
	private void collectdata() {
		
		// check for blank field
		if (editPrn.getText().length() == 0 || editPrn.getText().toString() == "") {
			// Fields are checked in order (PRN, mobile, school code); only the first failing field
			// gets an error, and the method returns without starting the task.
			editPrn.setError("Enter Correct Student PRN.");
			return;
		}
		else if (editMobileno.getText().length() != 10 || editMobileno.getText().toString() == "") {
			// The length must be exactly 10 and is counted before spaces are stripped, so "98765
			// 4321" passes and is sent as the 9 digits without the space.
			editMobileno.setError("Enter Correct Mobile Number.");
			return;
		}
		else if (editSchoolcode.getText().length() == 0 || editSchoolcode.getText().toString() == "") {
			editSchoolcode.setError("Enter Correct School Code");
			return;
		}
		else {
			// Spaces are removed only after validation, so " 12 3 " passes the length check and is
			// sent as "123".
			sprn = editPrn.getText().toString().replaceAll(" ", "");
			smobileno = editMobileno.getText().toString().replaceAll(" ", "");
			sinstitutecode = editSchoolcode.getText().toString().replaceAll(" ", "");
		}
		Log.i("SPRN",sprn);
		// A new task instance is created on each click because an AsyncTask can execute only once.
		new Registration().execute();
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground does
	 * the network and database work, and onPostExecute dismisses the dialog and shows the returned
	 * message when it is not null.
	 */
	class Registration extends AsyncTask<String, String, String> {

		JSONObject json = new JSONObject();
		/**
		 * Set from each response row and used to build both image URLs; it stays null when no row
		 * arrives, which skips the logo step.
		 */
		String Sinstitutecode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RegActivity.this);
			pDialog.setMessage("Attempting login...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			String message;
			// The line number becomes "NA" when it is null or empty, so the request always carries
			// a value for it.
			TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        String IMEI = mngr.getDeviceId();
	        Log.i("IMEI",String.valueOf(IMEI));
	        String UserPhoneNumber = mngr.getLine1Number();
           if (UserPhoneNumber==null || UserPhoneNumber.length() == 0) {
        	   UserPhoneNumber = "NA";
           }
           Log.i("UserPhoneNumber",UserPhoneNumber);
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// These parameter names are what the server reads; the three student values come
				// from collectdata.
				params.add(new BasicNameValuePair("Sprn", sprn));
				params.add(new BasicNameValuePair("Sinstitutecode",sinstitutecode));
				params.add(new BasicNameValuePair("Smobileno", smobileno));
				params.add(new BasicNameValuePair("Ucurrent_mob_no", UserPhoneNumber));
				params.add(new BasicNameValuePair("UIMEI", IMEI));
				
			json = jsonParser.makeHttpRequest(LOGIN_URL, "POST", params);

			// getInt throws JSONException when success is missing or not a number, which lands in
			// the first catch and returns the generic error text.
			int success = json.getInt(TAG_SUCCESS);  
			if (success == 1) {
				Sdata = json.getJSONArray(TAG_DATA);
				 // After the loop, Sprn and Sinstitutecode hold the values of the last element, so
				 // the images below are fetched for that student only.
				 for (int i = 0; i < Sdata.length(); i++) {
		                JSONObject c = Sdata.getJSONObject(i);
		                 // Storing each json item in variable
		                Sprn = c.getString(TAG_PRN);
		                String Sname = c.getString(TAG_NAME);
		                Log.i("Sname",Sname);
		                String Srollno = c.getString(TAG_ROLLNO);
		                Log.i("Srollno",Srollno);
		                String Sdivision = c.getString(TAG_DIVISION);
		                String Sclass = c.getString(TAG_CLASS);			               
		                String Sschool = c.getString(TAG_SCHOOL);
		                Sinstitutecode = c.getString(TAG_INSTITUTECODE);
		                String Sorgcode = c.getString(TAG_ORGCODE);
		                String Sclasscode = c.getString(TAG_CLASSCODE);
		                String Sclassteacher=c.getString(TAG_CLASSTEACHER);
		                String Smobileno=c.getString(TAG_MOBILENO);
		                
		               // REPLACE INTO replaces a row that conflicts on a unique constraint of the
		               // table instead of failing. The values bind positionally to the column
		               // list, so the array order must match it.
		               db.execSQL("REPLACE INTO " + TABLE_NAME
		               		+ " (Prn,Name,Rollno,Division,Class,School,ClassTeacher,OrgCode,SchoolCode,ClassCode,Mobileno)"
		               		+ "VALUES(?,?,?,?,?,?,?,?,?,?,?);",
		               		new Object[]{Sprn, Sname, Srollno, Sdivision, Sclass, Sschool, Sclassteacher, Sorgcode, Sinstitutecode, Sclasscode, Smobileno});
		               Log.i("CODE","Data saved");
				 }
		               
		               // Sprn is null only when no row has ever been read, in which case the photo
		               // step is skipped.
		               if(Sprn!=null){
							Log.i("Image Fetch1","Image Fetch1");
							URL url;
							Bitmap myBitmap=null;
							InputStream is = null;
							try {
								// The photo path is built from the institute code and PRN, giving
								// StudentPhoto/<code>/<prn>.jpg.
								url=new URL("http://portal.example/Images/StudentPhoto/"+Sinstitutecode+"/"+Sprn+".jpg");
								Log.i("URL",String.valueOf(url));
								HttpURLConnection connection = (HttpURLConnection) url.openConnection();
								connection.setDoInput(true);
								connection.connect(); 
								Log.i("Image Fetch2","Image Fetch2");
								is = connection.getInputStream();  
								Log.i("Image Fetch3","Image Fetch3");  
					            BitmapFactory.Options options = new BitmapFactory.Options();
					            options.inJustDecodeBounds = false;
					            options.inSampleSize = 1;
					            myBitmap = BitmapFactory.decodeStream(is, null, options);
					           
					            is.close();
								
							} catch (IOException e) {
								// fall back to a placeholder photo
								Log.i("No Image", "Image Not available");
								// Any IOException from the photo request (a 404 surfaces from
								// getInputStream as FileNotFoundException) falls back to the
								// placeholder image. An IOException raised here is not caught
								// locally and reaches the outer Exception catch.
								url=new URL("http://media.example/Images/unknown.jpg");
								HttpURLConnection connection = (HttpURLConnection) url.openConnection();
								connection.setDoInput(true);
								connection.connect(); 
								Log.i("Image Fetch2","Image Fetch2");
								is = connection.getInputStream(); 
					           BitmapFactory.Options options = new BitmapFactory.Options();
					           options.inJustDecodeBounds = false;
					           options.inSampleSize = 1;
					           myBitmap = BitmapFactory.decodeStream(is, null, options);
					          
					           is.close();
							}
							
					           // decodeStream returns null when the data cannot be decoded, and
					           // then nothing is stored.
					           if(myBitmap!=null){
					           insertBitmap(myBitmap);
					           }
					     }
		               if(Sinstitutecode!=null){
		            	   Log.i("Image Fetch1","Image Fetch1");
		            		URL url1;
		            		Bitmap logoBitmap=null;
		            		InputStream is1 = null;
		            		try {
		            			// The logo path is StudentPhoto/<code>.png; a failure only logs
		            			// and leaves logoBitmap null.
		            			url1=new URL("http://portal.example/Images/StudentPhoto/"+Sinstitutecode+".png");
		            			Log.i("URL",String.valueOf(url1));
		            			HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
		            			connection.setDoInput(true);
		            			connection.connect(); 
		            			Log.i("Image Fetch2","Image Fetch2");
		            			is1 = connection.getInputStream();  
		            			Log.i("Image Fetch3","Image Fetch3");  
		            			BitmapFactory.Options options = new BitmapFactory.Options();
					            options.inJustDecodeBounds = false;
					            options.inSampleSize = 1;
					            logoBitmap = BitmapFactory.decodeStream(is1, null, options);
		            			is1.close();
		            			
		            		} catch (IOException e) {
		            			Log.i("No Image", "Image Not available");	
		            		}
		            		 if(logoBitmap!=null){
		            			 insertLogoBitmap(logoBitmap);
		            	 }
		               // Navigation happens here on the background thread, before onPostExecute
		               // dismisses the dialog and shows the server message.
		               Intent i1=new Intent(RegActivity.this,Studentselect.class);
		               finish();
		               startActivity(i1);
		               return json.getString(TAG_MESSAGE);
					}
		            // Reached when success is 1 but no institute code was read; returning null
		            // makes onPostExecute show no toast.
		            return null;
			     } 
			       else
			         return message = json.getString(TAG_MESSAGE);
			} catch (JSONException e) {
				Log.i("JSONException", e.toString());
				e.printStackTrace();
				message = "Oopps...Something went wrong.Please try again later.";
				return message;
			}
			catch (Exception e1) {
				// Catches everything else, including network errors from makeHttpRequest, SQLite
				// errors and an IOException from the fallback image, and returns the same generic
				// message.
				Log.i("JSONExceptione1", e1.toString());
				e1.printStackTrace();
				message = "Oopps...Something went wrong.Please try again later.";
				return message;
			}
		}
		 /**
		  * Runs on the UI thread, so the dialog and the toast can be touched here.
		  */
		 protected void onPostExecute(String result) {
		 	pDialog.dismiss();
				if(result!=null){
					Toast.makeText(RegActivity.this,result, Toast.LENGTH_LONG).show();
				}
		   } 
	}
		
    
	
	/**
	 * Compresses to PNG, where the quality argument 50 has no effect because PNG is lossless, then
	 * updates the Image column of the row whose Prn equals Sprn. If no row matches, the update
	 * changes nothing. On SQLiteException the error is printed and the transaction ends without
	 * commit, yet "Image saved" is still logged.
	 */
	public void insertBitmap(Bitmap bm){
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 50, os);
	    byte[] buffer = os.toByteArray();
	    db.beginTransaction();
	    try {
	        ContentValues values = new ContentValues();
	    	values.put("Image", buffer);
	    	db.update("student", values, "Prn=?", new String[]{String.valueOf(Sprn)});
	    	db.setTransactionSuccessful();
	    } 
	    catch (SQLiteException e) {
	        e.printStackTrace();
	       } 
	    finally {
	        db.endTransaction();
	        Log.i("CODE","Image saved");
	      }  
	    
	}
		
	  /**
	   * Stores the logo in the SchoolLogo column of the row whose Prn equals Sprn. Its finally
	   * block also closes db, so it must be the last database call of the task.
	   */
	  public void insertLogoBitmap(Bitmap bm){
	    	
	    	ByteArrayOutputStream os = new ByteArrayOutputStream();
	    	bm.compress(Bitmap.CompressFormat.PNG, 50, os);
	        byte[] buffer = os.toByteArray();
	        db.beginTransaction();
		    try {
		        ContentValues values = new ContentValues();
		    	values.put("SchoolLogo", buffer);
		    	db.update("student", values, "Prn=?", new String[]{String.valueOf(Sprn)});
		    	db.setTransactionSuccessful();
		    } 
		    catch (SQLiteException e) {
		        e.printStackTrace();
		       } 
		    finally {
		    	db.endTransaction();
		    	db.close();
		        Log.i("CODE","Image saved");
		      }  
	        
	}

	@Override
	protected void onDestroy() {
		// Releases the database opened in onCreate.
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reg, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Both items start their screen without finishing this one; true is returned for every item,
	 * including unlisted ones.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
		case R.id.helpdesk:{
			Intent icontact = new Intent(this, Contact.class);
			startActivity(icontact);
			break;
			}
		
        case R.id.about:{
			Intent iabout = new Intent(this, About.class);
			startActivity(iabout);
			break;
		    }
		}
		return true;
	}
}
