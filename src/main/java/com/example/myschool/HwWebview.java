/*
 * Shows one homework update from student_updates: the hwrowid extra and the stored PRN select
 * rows, and the last match fills the subject, title and date views. Its Description HTML is
 * rendered in a WebView. When the comingfrom extra is "Studentselect", the same rows are marked
 * read by setting ReadUnread to 'B'. The options menu leads to the homework list, profile, help
 * desk and about screens.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

public class HwWebview extends Activity{
	WebView browser;
	SQLiteDatabase sdb;
	Activity context = this;
	private SharedPreference sharedPreference;
	private String sprnpref;
	RoundImage roundedImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hwwebview);
		
		 browser=(WebView)this.findViewById(R.id.HWwebView);
		 ActionBar bar = getActionBar();
		 bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F1C40F")));
		 
		 DatabaseHelper ob = new DatabaseHelper(this,"StudentDB", null , 1);
			sdb = ob.getWritableDatabase();
			sharedPreference = new SharedPreference();
			sprnpref = sharedPreference.getPrnValue(context);
			
			
			TextView NotificationType=(TextView) this.findViewById(R.id.NotificationType);
			TextView homeworktitle=(TextView) this.findViewById(R.id.homeworktitle);
			TextView hwdate=(TextView) this.findViewById(R.id.hwdate);
		 
			// Defaults to 0 when the intent carries no hwrowid.
			Integer Row_Id = getIntent().getIntExtra("hwrowid", 0);
		 String Comingfrom = getIntent().getStringExtra("comingfrom");
			// Surrounding spaces are trimmed before the comparison with "Studentselect" below.
			Comingfrom = Comingfrom.trim();
			
			// Unlike the message detail screen, the PRN is used here without stripping its spaces.
			Cursor c=sdb.rawQuery("SELECT * FROM student_updates WHERE Id=? "
					+" AND Prn=?", new String[] { String.valueOf(Row_Id), sprnpref });
			if(c!=null && c.getCount()>0){
				
				c.moveToFirst();
				String nTitle;
				String shw;
				String subject;
				String d;
				// Keep the values of the last matching row
				do{
					nTitle=c.getString(c.getColumnIndex("Title_Notification"));
					shw=c.getString(c.getColumnIndex("Description"));
					subject=c.getString(c.getColumnIndex("Subjecthead"));
					d=c.getString(c.getColumnIndex("createdat"));
				}while(c.moveToNext());
				
				// Subjecthead fills the NotificationType view, and Title_Notification fills the
				// title view.
				NotificationType.setText(subject);
				homeworktitle.setText(nTitle);
				hwdate.setText(d);
				// Description is treated as HTML and rendered with UTF-8 encoding.
				browser.loadData(shw, "text/html; charset=utf-8", "UTF-8");
				
				// Only opening from the student-selection path changes the read state; other
				// callers leave ReadUnread as it is.
				if(Comingfrom.equals("Studentselect")){
					Log.i("Status", "Status value=A");
					ContentValues values = new ContentValues();
			        values.put("ReadUnread", "B");
			        
			        // Updates every row sharing this Id and Prn, since student_updates has no
			        // unique key.
			        sdb.update("student_updates", values, "Id=? AND Prn=?", new String[] { String.valueOf(Row_Id), sprnpref });
				}
			}
			c.close();
		 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.homepage_actionbar, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Handle item selection
		Intent i = null;
		switch (item.getItemId()) {
		// Home opens NotifyHomework as a new activity instead of finishing this one, and every
		// item returns true.
		case android.R.id.home:
			Intent ihome = new Intent(this, NotifyHomework.class);
			startActivity(ihome);
			break;
		case R.id.profile:
			i = new Intent(this, profile.class);
			startActivity(i);
			break;
		case R.id.helpdesk:
			Intent	icontact = new Intent(this, Contact.class);
			startActivity(icontact);
			break;
		case R.id.about:
			Intent	iabout = new Intent(this, About.class);
			startActivity(iabout);
			break;

		}
		return true;
	}
}
