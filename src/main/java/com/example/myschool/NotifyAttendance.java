/*
 * Shows a web page named by the launching intent inside a WebView, with the title and action-bar
 * color chosen by the intent's Code extra. onCreate applies the styling and then checks
 * connectivity. When a connection is found, it looks up the WebView and passes the weblink extra
 * to startWebView; otherwise it shows a dialog that leads to the system settings. Webview stays
 * null in the offline case, which is why the refresh handler checks it before reloading.
 */
package com.example.myschool;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class NotifyAttendance extends Activity implements View.OnClickListener {

	Activity context=this;
	private String sprnpref,snamepref;
	private SharedPreference sharedPreference;
	CheckInternetConnection con;
	Boolean isInternetPresent = false;
	private WebView Webview;
	String Weblink;
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_exam_webview);
		ActionBar bar=getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3498DB")));
	
		sharedPreference=new SharedPreference();
		sprnpref=sharedPreference.getPrnValue(context);
		snamepref=sharedPreference.getNameValue(context);
		sprnpref = sprnpref.replaceAll(" ","");
		
		// The launching intent must carry a Code extra, because each check below calls equals on
		// it. A recognised code replaces the blue bar color set above and sets the title text; an
		// unrecognised one keeps the blue bar and leaves the title untouched.
		String Code = getIntent().getStringExtra("Code");
		TextView Texttitle=(TextView)findViewById(R.id.texttitle);
		Button RefreshBtn=(Button)findViewById(R.id.refreshbtn);
		RefreshBtn.setOnClickListener(this);
		
		if(Code.equals("Attendance"))
		{
			Texttitle.setText("  Attendance");
			Texttitle.setBackgroundResource(R.color.attendancecolor);
		}
		if(Code.equals("Photogallery"))
		{
			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B2B2B1")));
			Texttitle.setText("  Photogallery");
			Texttitle.setBackgroundResource(R.color.photogallerycolor);
			
			// INVISIBLE hides the refresh button for the gallery but still keeps its space in the
			// layout.
			RefreshBtn.setVisibility(View.INVISIBLE);
		}
		if(Code.equals("ExamResult"))
		{
			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9B59B6")));
			Texttitle.setText("  School-Bus Route");
			Texttitle.setBackgroundResource(R.color.examresultscolor);
		}
		if(Code.equals("Schoolbag"))
		{
			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E74C3C")));
			Texttitle.setText("  Schoolbag");
			Texttitle.setBackgroundResource(R.color.alertcolor);
		}
		

		con = new CheckInternetConnection(getApplicationContext());
		isInternetPresent = con.isConnectingToInternet();
		if (isInternetPresent) 
	    {
			Weblink = getIntent().getStringExtra("weblink");
	    	Webview = (WebView)findViewById(R.id.webView1);
			startWebView(Weblink);
	    }
	    else 
	    {	
	    	if(!isInternetPresent)
	    	{	
	    		showMessage("Oopps...!","No Internet Connectivity."); 
	    	}
	    }
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void startWebView(String url) {
		Webview.setWebViewClient(new WebViewClient() {
		ProgressDialog progressDialog;
		// Loading the URL in the same view and returning true keeps followed links inside this
		// WebView rather than passing them to another app.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
		}
		public void onLoadResource(WebView view, String url) {
			// onLoadResource runs for every resource, so this check creates and shows the dialog
			// only once per client. The field is never set back to null, so later loads such as a
			// refresh show no dialog.
			if (progressDialog == null) 
			{
				progressDialog = new ProgressDialog(NotifyAttendance.this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
		}
		public void onPageFinished(WebView view, String url) {
			// If the page finishes before any resource has created the dialog, progressDialog is
			// still null, and the catch absorbs the resulting exception.
			try {
            if (progressDialog.isShowing()) {
            Log.i("onPageFinished", "onPageFinished");
            progressDialog.dismiss();
			}
		} catch (Exception e) {
	            e.printStackTrace();
	        	}
	        }
			
		});
			
		Webview.getSettings().setJavaScriptEnabled(true);
		// Overview mode together with a wide viewport zooms out so the page's full width fits the
		// screen.
		Webview.getSettings().setLoadWithOverviewMode(true);
		Webview.getSettings().setUseWideViewPort(true);
		Webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		Webview.setScrollbarFadingEnabled(false);
		Webview.loadUrl(url);
	}
		
	public void showMessage(String title,String message)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.balert);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		// The positive button opens the system settings screen so a connection can be turned on.
		// Because the dialog is cancelable, it can also be dismissed without leaving this screen.
		builder.setPositiveButton("Go to Settings",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivityForResult(new
			    Intent(android.provider.Settings.ACTION_SETTINGS), 0);
				}
		});
		builder.show();
	}
		
	@Override
	public void onClick(View v) {
		// The web view is only set up when a connection was found
		if (Webview != null) {
			Webview.reload();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.homepage_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
		case android.R.id.home:
			Intent Ei=new Intent(this,Notifications.class);
			startActivity(Ei);
			break;
			
		case R.id.profile:
			Intent i =new Intent(this,profile.class);
			startActivity(i);
			break;
			
		case R.id.helpdesk:
			Intent icontact =new Intent(this,Contact.class);
			startActivity(icontact);
			break;
			
		case R.id.about:
			Intent iabout =new Intent(this,About.class);
			startActivity(iabout);
			break;
		}
		// Every item, including one matched by no case above, is reported as handled.
		return true;
	}
	
}
