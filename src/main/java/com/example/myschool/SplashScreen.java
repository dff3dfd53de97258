package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash activity. It shows the school logo stored with the first student row. On days of the
 * month that are multiples of 5, when online, it asks the web service for a newer app version.
 * Otherwise it opens RegActivity after SPLASH_TIME_OUT milliseconds.
 */
public class SplashScreen extends Activity implements View.OnClickListener  {

	private static final String LOG_TAG = "NewAppVersion";
	
	// Splash screen timer
	private static int SPLASH_TIME_OUT = 3000;
	CheckInternetConnection con;	
	SQLiteDatabase db;
	Button skip;
	ImageView schoollogo;
	private DownloadManager downloadManager;
	private long downloadReference;
	private UpdateVersionReceiver receiver;
	// default version number is 1, apk can upgrade complete this value is will update 
	private int versionCode = 1;
	String appURI = "";
	Boolean isInternetPresent = false;
	// Called when the activity is first created
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.splashscreen); 
 		con=new CheckInternetConnection(getApplicationContext());
		// get Internet status
		isInternetPresent = con.isConnectingToInternet();
		skip=(Button)findViewById(R.id.skipbutton);
		skip.setOnClickListener(this);
		schoollogo=(ImageView)findViewById(R.id.schoollogo);
	    ActionBar actionBar = getActionBar();
	    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B71C1C")));
  
		DatabaseHelper DBH=new DatabaseHelper(this, "StudentDB", null, 1);
		db = DBH.getWritableDatabase();

		// get details of student
		Cursor c = db.rawQuery("SELECT * FROM student ", null);
	    // If the table is empty or the logo blob is absent, the read throws. The exception is only
	    // logged, and the layout's default logo stays.
	    if(c != null ) {
	       	    c.moveToFirst();
	           	try{ 
	           	// get logo image data from cursor.
	               byte[] byteImage = c.getBlob(c.getColumnIndex("SchoolLogo"));
	               
	               // Convert image from array of bytes to bitmap. 
           	       Bitmap bmimage = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length); 
          		    schoollogo.setImageBitmap(bmimage);
				    
	        } catch (Exception e) {
	            Log.i("Exception", String.valueOf(e));
	            	    
	        }
  
	} 		
	c.close();

     // get application current version name and code
	
	PackageInfo pInfo = null;
	try {
		pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	} catch (PackageManager.NameNotFoundException e1) {
		e1.printStackTrace();
	}
	// This replaces the default of 1. UpdateVersionReceiver compares the server's latestVersion
	// against this value.
	versionCode = pInfo.versionCode;
	Log.i("Version Code", String.valueOf(versionCode));
	
	// UpdateVersion Response Receiver
	IntentFilter filter = new IntentFilter(UpdateVersionReceiver.PROCESS_RESPONSE);
	filter.addCategory(Intent.CATEGORY_DEFAULT);
	receiver = new UpdateVersionReceiver();
	// This must be registered before the service is started, or its response broadcast would be
	// missed. It is unregistered in onDestroy.
	registerReceiver(receiver, filter);
	// DownloadManager Response Receiver.
	IntentFilter downloadmanagerfilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	// It is registered with the application so that a download outlasting this screen still
	// installs; onDestroy unregisters it unless a download is pending.
	getApplicationContext().registerReceiver(downloadReceiver, downloadmanagerfilter);
	// execute the application to get new appURI from web server,
	if(isInternetPresent){
		Calendar c1 = Calendar.getInstance();
		SimpleDateFormat mdformat = new SimpleDateFormat("yyyy /M/d");
		String strDate = mdformat.format(c1.getTime());
		 int d;
		// Get the day of the month from the formatted date
		d = Integer.parseInt(strDate.split("/")[2]);
		 int result=0;
		 // get module 5 of the date to execute the application few times a week(For e.g:every 5 days once) to get the latest appversion from web server.         
		 result=mod(d, 5);
		 
		 Log.i("result", String.valueOf(result));
		 if(result==0)
		 {

		// There is no timed navigation on this path. Moving on to RegActivity happens in
		// UpdateVersionReceiver once the response arrives.
		Intent msgIntent = new Intent(SplashScreen.this, UpdateVersionWebService.class);      
		msgIntent.putExtra("AppVersionRequest",  "http://updates.example/getswupdate.asp");
		startService(msgIntent);
		 }
		 else
		 {

				// Proceed with Splash Screen
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// This method will be executed once the timer is over
					// Start your app main activity

					Intent i = new Intent(SplashScreen.this, RegActivity.class);
					startActivity(i);
					

					// close this activity

					finish();
				}
			}, SPLASH_TIME_OUT);
			 
		 }
		 
		
	}
	

	 else
		{
			// Proceed with Splash Screen
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity

				Intent i = new Intent(SplashScreen.this, RegActivity.class);
				startActivity(i);
				

				// close this activity

				finish();
			}
		}, SPLASH_TIME_OUT);
	}
		
	

	}
	// Get the module of the date(For ex: 3%5 (Returns Module 5 of Day 3 is 3));
    private int mod(int x, int y)
    {
        int result = x % y;
        return result < 0? result + y : result;
    }

    // Get the local file path of a completed download.
    private String downloadedFilePath(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            return localUri == null ? null : Uri.parse(localUri).getPath();
        } finally {
            cursor.close();
        }
    }

    // Check that the downloaded apk is this application, signed with the same certificates.
    private boolean isSignedLikeThisApp(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

 // When App Shutdowns, App UpDate Receiver, DownloadManager Receiver has to be unregistered.
  @Override
  public void onDestroy() {
    // The update receiver must still be registered here. Unregistering one that is not registered
    // throws IllegalArgumentException. The download receiver stays while its download is pending
    // and unregisters itself when it completes.
    unregisterReceiver(receiver);
    if (downloadManager == null)
     getApplicationContext().unregisterReceiver(downloadReceiver);
    db.close();
    super.onDestroy();
 }
 // Download Manager Receiver.
 private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
	 @Override
	 public void onReceive(Context context, Intent intent) {

		 
	   //Reference from DownloadManager.
	  Log.i("F", "F");
	  // A missing extra yields -1. That value never equals an id returned by enqueue.
	  long downloadId = intent.getLongExtra(
	   DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	    
	  if(downloadReference == downloadId){
		   
	   Log.v(LOG_TAG, "Downloading of the new app version complete");
	   context.unregisterReceiver(this);

	   // If the signature or package check fails, nothing is installed and the method returns
	   // after logging.
	   if (!isSignedLikeThisApp(downloadedFilePath(downloadReference))) {
	    Log.w(LOG_TAG, "Downloaded app version does not match the installed app signature");
	    return;
	   }
	   
	   Intent install = new Intent(Intent.ACTION_VIEW);  
	   install.setDataAndType(
	    downloadManager.getUriForDownloadedFile(downloadReference),
	    "application/vnd.android.package-archive");
	   install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   startActivity(install);

	  }
	 }
	};
	 

	 // UpdateVersion Service Receiver.
public class UpdateVersionReceiver extends BroadcastReceiver {
	 public static final String PROCESS_RESPONSE = "com.example.myschool.intent.action.PROCESS_RESPONSE";
	 
		  @Override
		  public void onReceive(Context context, Intent intent) {

			  Log.i("E", "E");
			  String responseMessage = intent.getStringExtra("AppVersionResponseMessage");
			  try {
			      JSONObject responseObj = new JSONObject(responseMessage);
			      boolean success = responseObj.getBoolean("success");
			      if(success){
			    	  
			    	  int latestVersion = responseObj.getInt("latestVersion");
			    	  // appURI is stored before the comparison so the OK handler can download from
			    	  // it later.
			    	  appURI = responseObj.getString("appURI");
			    	  // Only a strictly greater server version offers the upgrade. An equal or
			    	  // lower version goes straight on to RegActivity.
			    	  if(latestVersion > versionCode){
			    		  

			    			AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
			    			// The dialog cannot be dismissed by back or an outside tap, so one of
			    			// the two buttons always schedules navigation.
			    			builder.setMessage("There is newer version of Classmet available, click OK to upgrade now?")
			    				.setCancelable(false)
			    				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			    					public void onClick(DialogInterface dialog,int id) {

			    					    // downloadManager is assigned only here. downloadReceiver
			    					    // and downloadedFilePath depend on it being set before a
			    					    // completion arrives.
			    					    downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			    					    Uri Download_Uri = Uri.parse(appURI);
			    					    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
			    					    request.setAllowedOverRoaming(false);
			    					    request.setTitle("ClassMet Download");
			    					    // The APK is saved as Downloads/Classmet/Classmet.apk in
			    					    // public external storage.
			    					    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Classmet/Classmet.apk");
			    					    
			    					   
			    					    // The id is kept so downloadReceiver can match the
			    					    // completion broadcast to this download.
			    					    downloadReference = downloadManager.enqueue(request);

			    						
			    						new Handler().postDelayed(new Runnable() {
			       	                   	@Override
			                   	    public void run() {
			    						 
			    						Intent i = new Intent(SplashScreen.this,RegActivity.class);
			       	                   	startActivity(i);

			       	                   	finish();
			            			}
			        			}, SPLASH_TIME_OUT);
			           			}
			    			  })
			    			.setNegativeButton("Remind Later",
			    					new DialogInterface.OnClickListener() {
			    						public void onClick(DialogInterface dialog,int id) {
			    							new Handler().postDelayed(new Runnable() {
			       	                   	@Override
			                   	    public void run() {
			    						 
			    						Intent i = new Intent(SplashScreen.this,RegActivity.class);
			       	                   	startActivity(i);

			       	                   	finish();
			            			}
			        			}, SPLASH_TIME_OUT);
			    						}
			    					});
			    			   

			    			AlertDialog alertDialog = builder.create();
			    			alertDialog.show();
			    		  
			    	  }
			    	  else {
			    		  new Handler().postDelayed(new Runnable() {
           	                   	@Override
           	                   	public void run() {
    						 
           	                   	Intent i = new Intent(SplashScreen.this,RegActivity.class);
           	                   	startActivity(i);

           	                   	finish();
           	                   	}
           	               	}, SPLASH_TIME_OUT);
			    	  }
			    		 
			      }
			       else{
	    		  new Handler().postDelayed(new Runnable() {
               	@Override
               	public void run() {
               	Intent i = new Intent(SplashScreen.this,RegActivity.class);
               	startActivity(i);

               	finish();
               	}
           	}, SPLASH_TIME_OUT);
			      }
			  } catch (JSONException e) {
			    e.printStackTrace();
			  }
		  }
		 }

	 

	// Click Event of SkipButton
	@Override
	public void onClick(View v) {
  		// If any student rows exist, the app goes to Studentselect, otherwise to RegActivity.
  		// Either way the process is then killed.
  		Cursor c = db.rawQuery("SELECT * FROM student", null);
	  if(c !=null && c.getCount()>0)
	{
		    Intent i=new Intent(SplashScreen.this,Studentselect.class);
		    startActivity(i);
		    finish();
		    android.os.Process.killProcess(android.os.Process.myPid());
	} else {
		   	Intent i=new Intent(SplashScreen.this,RegActivity.class);
		    startActivity(i);		    
		    finish();
		    android.os.Process.killProcess(android.os.Process.myPid());
		
	}
	c.close();
	

	}
	  
}
