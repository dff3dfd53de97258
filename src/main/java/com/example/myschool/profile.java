/*
 * Shows the current student's profile from the local SQLite "student" table and can refresh it
 * from a remote sync service. onCreate reads the PRN from SharedPreference, loads that row into
 * the text views and a rounded photo, and keeps db open for the activity's life. The sync menu
 * item runs SyncData, which posts the PRN, institute code and mobile number captured in onCreate
 * and rewrites the row from the JSON reply. It then downloads the student photo and institute logo
 * and stores them as PNG blobs through insertBitmap and insertLogoBitmap. When an institute code
 * was received, it finishes this screen and opens Studentselect, and the server message is shown
 * as a toast.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class profile extends Activity implements Animation.AnimationListener{
	
	/**
	 * Played once on ProfileRl at the end of onCreate; the listener callbacks below do nothing.
	 */
	Animation animBounce;
	RelativeLayout ProfileRl;
	RoundImage roundedImage;
	CheckInternetConnection con;
	/**
	 * Opened writable in onCreate and shared by the UI-thread query and SyncData's background
	 * writes; onDestroy closes it, and insertLogoBitmap also closes it after saving a logo.
	 */
	SQLiteDatabase db;
	TextView textName, textPrn, textClass, textSchool, textClassTeacher; 
	ImageView profileimage;
	Activity context=this;
	/**
	 * sprnpref has every space removed and keys the local query, the sync update's WHERE clause
	 * and the photo file name.
	 */
	String sprnpref, snamepref;
	int studentcount;
	private SharedPreference sharedPreference;
	Boolean isInternetPresent = false;
	JSONParser jsonParser = new JSONParser();
	private ProgressDialog pDialog;
	/**
	 * Endpoint that receives the sync POST with Sprn, Sinstitutecode and Smobileno.
	 */
	private static final String LOGIN_URL ="http://schoolsync.example/services/SyncStudentData.php" ;
	public static final String TABLE_NAME = "student";
	/**
	 * sinstitutecode and smobileno come from the local row in onCreate and are only sent to the
	 * server; Sprn is overwritten from each reply entry and keys the image updates.
	 */
	String sinstitutecode,smobileno,Sprn;
			
	
	// JSON Node names
			private static final String TAG_PRN = "StudID";
			/**
			 * Keys read from each object in the reply's sdata array; success and message sit at
			 * the reply's top level.
			 */
			private static final String TAG_NAME = "StudentName";
		    private static final String TAG_ORGCODE = "OrgCode";
			private static final String TAG_SCHOOL = "inst_name";
	        private static final String TAG_ROLLNO = "RollNumber";
			private static final String TAG_CLASS= "CurrentClass";
			private static final String TAG_DIVISION = "Class_division";
			private static final String TAG_CLASSCODE = "BatchCode";
			private static final String TAG_CLASSTEACHER= "UsName";
			private static final String TAG_INSTITUTECODE = "InstituteCode";
	        private static final String TAG_MOBILENO= "Mobile";
			private static final String TAG_SUCCESS = "success";
			private static final String TAG_DATA = "sdata";
			private static final String TAG_MESSAGE = "message";
			
			/**
			 * Holds the sdata array from the most recent successful reply.
			 */
			private JSONArray Sdata = null;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newprofile);	
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B71C1C")));
		con = new CheckInternetConnection(getApplicationContext());
		ProfileRl = (RelativeLayout)findViewById(R.id.profilerl);
		profileimage = (ImageView) findViewById(R.id.imageView1);
		textName = (TextView) findViewById(R.id.textname);
		 textPrn = (TextView) findViewById(R.id.textprn);
		 textClass = (TextView) findViewById(R.id.textclass);
		 textSchool = (TextView) findViewById(R.id.textschool);
		 textClassTeacher = (TextView) findViewById(R.id.textclassteacher);
		// Student rows live in the "StudentDB" database, version 1, opened through DatabaseHelper.
		DatabaseHelper ob=new DatabaseHelper(profile.this,"StudentDB",null,1);
			db=ob.getWritableDatabase();
			sharedPreference = new SharedPreference();
			sprnpref = sharedPreference.getPrnValue(context);
			snamepref = sharedPreference.getNameValue(context);
			// Removes every space, so a stored value of "12 34" is queried as "1234".
			sprnpref=sprnpref.replaceAll(" ","");

			Cursor c=db.rawQuery("SELECT * FROM student WHERE Prn=?",new String[]{sprnpref});
			if(c!=null){
				// Values are read from the first matching row only.
				c.moveToFirst();
			    sinstitutecode = c.getString(c.getColumnIndex("SchoolCode"));
			    smobileno = c.getString(c.getColumnIndex("Mobileno"));
				// The stored Image blob is decoded and wrapped in RoundImage before it is shown.
				byte[] byteImage=c.getBlob(c.getColumnIndex("Image"));	
			    Bitmap bmimage = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
					 roundedImage = new RoundImage(bmimage);
					
			profileimage.setImageDrawable(roundedImage);
			textName.setText(c.getString(c.getColumnIndex("Name")));
			 textPrn.setText(c.getString(c.getColumnIndex("Prn")));
			 // For Class "5" and Division "A" this shows "Class - 5 (A)".
			 textClass.setText("Class - "+c.getString(c.getColumnIndex("Class"))+" ("+c.getString(c.getColumnIndex("Division"))+")");
			 textSchool.setText(c.getString(c.getColumnIndex("School")));
			 textClassTeacher.setText(c.getString(c.getColumnIndex("ClassTeacher")));
			}
			// The cursor is closed once all columns have been copied into the views.
			c.close();
		animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		animBounce.setAnimationListener(this);
		ProfileRl.startAnimation(animBounce);
	}


	@Override
	protected void onDestroy() {
		// Releases the connection opened in onCreate before the activity goes away.
		db.close();
		super.onDestroy();
	}

	/**
	 * Empty bodies are needed only to satisfy Animation.AnimationListener.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}


	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profileactionbar, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item is handled in the switch below, and the method always returns true, whether
		// or not the item was matched.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// The action bar's home button simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		case R.id.helpdesk:
			Intent icontact = new Intent(profile.this,
					Contact.class);
			startActivity(icontact);
			break;
		case R.id.about:
			Intent iabout = new Intent(profile.this,
					About.class);
			startActivity(iabout);
			break;
			
		case R.id.syncdata:
			// Starts the background sync; its progress dialog blocks the screen until
			// onPostExecute.
			new SyncData().execute();
			break;
		
		}
		return true;
	}
			/**
			 * Compresses the bitmap to PNG and writes it to the Image column of the row whose Prn
			 * equals Sprn. Android ignores the quality value for PNG. A SQLiteException is
			 * printed, and because the transaction was never marked successful, endTransaction
			 * rolls the update back.
			 */
			public void insertBitmap(Bitmap bm) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
	           
				    bm.compress(Bitmap.CompressFormat.PNG, 50, out);
					byte[] buffer = out.toByteArray();
					db.beginTransaction();
					try{
					ContentValues values = new ContentValues();
					values.put("Image", buffer);
					
					db.update("student",values,"Prn=?", new String[]{String.valueOf(Sprn)});
					db.setTransactionSuccessful();
					}
					catch(SQLiteException se)
					{
					 se.printStackTrace();
					}
					finally
					{
				    db.endTransaction();
					Log.i("CODE", "Image saved");
			        }
			}
			
			/**
			 * Works like insertBitmap but writes the SchoolLogo column and closes db in finally,
			 * so it is the last database write in a sync.
			 */
			public void insertLogoBitmap(Bitmap bm) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
	           
				    bm.compress(Bitmap.CompressFormat.PNG, 50, out);
					byte[] buffer = out.toByteArray();
					db.beginTransaction();
					try{
					ContentValues values = new ContentValues();
					values.put("SchoolLogo", buffer);
					
					db.update("student",values,"Prn=?", new String[]{String.valueOf(Sprn)});
					db.setTransactionSuccessful();
					}
					catch(SQLiteException se)
					{
					 se.printStackTrace();
					}
					finally
					{
				    db.endTransaction();
				    db.close();
					Log.i("CODE", "Image saved");
			        }
			}
			
/**
 * onPreExecute runs on the UI thread and shows a dialog that cannot be cancelled. doInBackground
 * does all network and database work. onPostExecute dismisses the dialog and shows any non-null
 * result as a toast.
 */
class SyncData extends AsyncTask<String,String,String> {
	
		/**
		 * Stays null unless a reply entry sets it; it gates the logo download and the move to
		 * Studentselect.
		 */
		String Sinstitutecode;
		JSONObject json = new JSONObject();
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    pDialog = new ProgressDialog(profile.this);
		    pDialog.setMessage("Loading...");
		    pDialog.setIndeterminate(false);
		    pDialog.setCancelable(false);
		    pDialog.show();
		   }

			@Override
			protected String doInBackground(String... args) {
		        try{

		            List<NameValuePair> params = new ArrayList<NameValuePair>();
				               
					params.add(new BasicNameValuePair("Sprn", sprnpref));

					params.add(new BasicNameValuePair("Sinstitutecode", sinstitutecode));

					params.add(new BasicNameValuePair("Smobileno", smobileno));
						//getting JSON object
					json = jsonParser.makeHttpRequest(LOGIN_URL,"POST",
							params);
					
					// Only success == 1 updates the database; any other value returns the server's
					// message for the toast.
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						Sdata = json.getJSONArray(TAG_DATA);

	                    // Each entry updates the row keyed by sprnpref, not by the entry's own
	                    // PRN, so with several entries the last entry's values remain.
	                    for (int i = 0; i < Sdata.length(); i++) {
		                     JSONObject c = Sdata.getJSONObject(i);
		                     		
		                     // Kept after the loop, so the image updates use the last entry's PRN.
		                     Sprn = c.getString(TAG_PRN);
		                     String Sname = c.getString(TAG_NAME);
		                     Log.i("Sname", Sname);
		                     String Srollno = c.getString(TAG_ROLLNO);
		                     Log.i("Srollno", Srollno);
		                     String Sdivision = c.getString(TAG_DIVISION);
		                   	 String Sclass = c.getString(TAG_CLASS);
		                   	 String Sschool = c.getString(TAG_SCHOOL);
		                   	 Sinstitutecode = c.getString(TAG_INSTITUTECODE);
		                   	 String Sorgcode = c.getString(TAG_ORGCODE);
		                   	String Sclasscode = c.getString(TAG_CLASSCODE);
		                   	String Sclassteacher = c.getString(TAG_CLASSTEACHER);
		                   	String Smobile = c.getString(TAG_MOBILENO);
		                   	Log.i("Class", Sclass);
	                    	Log.i("Classteacher", Sclassteacher);
		                   	db.execSQL("UPDATE "+TABLE_NAME+" SET Name=?, Rollno=?, Division=?"+", Class=?, School=?, ClassTeacher=?"+", OrgCode=?, ClassCode=? "+"WHERE Prn = ?",
		                   			new Object[]{Sname, Srollno, Sdivision, Sclass, Sschool, Sclassteacher, Sorgcode, Sclasscode, sprnpref});              	
		                   	Log.i("CODE", "Data saved");
	                    }
	                    // Sprn is non-null once any entry has been read, in this sync or an
	                    // earlier one.
	                    if(Sprn!=null){

	                    	URL url1 = null;
							Bitmap bitmap=null;
							Log.i("Image Fetch1", "Image Fetch1");
							
							try {
								// The photo is fetched from the student-photo folder at <institute
								// code>/<sprnpref>.jpg, so institute "X" and PRN "1234" request
								// X/1234.jpg.
								url1 = new URL("http://schoolsync.example/Images/StudentPhoto/"+Sinstitutecode+"/"+sprnpref+".jpg");
								Log.i("URL",String.valueOf(url1));
								HttpURLConnection connection1 = (HttpURLConnection) url1.openConnection();
								connection1.setDoInput(true);
								connection1.connect();
								Log.i("Image Fetch2", "Image Fetch2");
								InputStream input1 = connection1.getInputStream();
								Log.i("Image Fetch3", "Image Fetch3");
							    BitmapFactory.Options options = new BitmapFactory.Options();
							    // No bounds-only pass and a sample size of 1, so the image is
							    // decoded at full size.
							    options.inJustDecodeBounds = false;
							    options.inSampleSize = 1;
							    bitmap = BitmapFactory.decodeStream(input1, null, options);
								input1.close();			
								
							}  catch (IOException e) {
								Log.i("No Image", "Image Not available");
								 url1 = new URL("http://schoolsync.example/Images/unknown.jpg");
									HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
									connection.setDoInput(true);
									connection.connect();
									Log.i("Image Fetch2", "Image Fetch2");
									InputStream input = connection.getInputStream();
									BitmapFactory.Options options = new BitmapFactory.Options();
							        options.inJustDecodeBounds = false;
							        options.inSampleSize = 1;
							        bitmap = BitmapFactory.decodeStream(input, null, options);
									input.close();
								}
							// decodeStream returns null for data it can't decode, and only a
							// decoded bitmap is stored.
							if(bitmap!=null){
								insertBitmap(bitmap);
								}	
	                    }

	                   if(Sinstitutecode!=null){

	                    	URL url2 = null;
							Bitmap bitmap1=null;
							Log.i("Image Fetch1", "Image Fetch1");
							try {
								// The logo is the file named <institute code>.png in the same
								// student-photo folder.
								url2 = new URL("http://schoolsync.example/Images/StudentPhoto/"+Sinstitutecode+".png");
								Log.i("URL",String.valueOf(url2));
								HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
								connection2.setDoInput(true);
								connection2.connect();
								Log.i("Image Fetch2", "Image Fetch2");
								InputStream input1 = connection2.getInputStream();
								Log.i("Image Fetch3", "Image Fetch3");
							    BitmapFactory.Options options = new BitmapFactory.Options();
							    options.inJustDecodeBounds = false;
							    options.inSampleSize = 1;
							    bitmap1 = BitmapFactory.decodeStream(input1, null, options);
								input1.close();			
								
							}  catch (IOException e) {
								// A missing logo is only logged, and the sync still goes on to
								// navigation.
								Log.i("No Image", "Image Not available");
								}
							if(bitmap1!=null){
								insertLogoBitmap(bitmap1);
								}   
	                   // After a successful sync this screen is closed and Studentselect opened,
	                   // and the server message is returned for the toast.
	                   Intent i1=new Intent(profile.this,Studentselect.class);
	                    finish();
		          	    startActivity(i1);
		          	    return json.getString(TAG_MESSAGE);
	                    }
	                   // Reached when no institute code was received; returning null shows no
	                   // toast, but the dialog is still dismissed.
	                   return null;
					} else {
						return json.getString(TAG_MESSAGE);
					}
		            
				}catch (JSONException e) {
		            // Raised when a key is missing or has the wrong type in the reply, or from
		            // getInt when success is absent.
		            Log.i("JSONException", e.toString());
					e.printStackTrace();
		            return "Oopps...Something went wrong.Please try again later.";
				}catch ( Exception e1) {
		            // Catches everything else, including network failures from the request or from
		            // the fallback image fetch.
		            Log.i("JSONExceptione1", e1.toString());
					e1.printStackTrace();
		            return "Oopps...Something went wrong.Please try again later.";
		        }
					
		            
		      }
			   
		               
		@Override
		protected void onPostExecute(String result){
			 // Always dismissed, whatever doInBackground returned.
			 pDialog.dismiss();
		    if(result!=null) {
		        Toast.makeText(profile.this,result, Toast.LENGTH_LONG).show();
		    }
		}
			   
			}

	}
