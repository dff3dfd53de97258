/*
 * Shows one stored message to the school: the RowId extra selects a SchoolCommunication row by
 * ComId and the student's PRN, and its title, message and createdat fill the text views. The
 * student's photo from the student table is shown alongside. The message is loaded only inside
 * that branch, so the student row is read first. The PRN comes from SharedPreference, the same
 * source CommunicatetoSchool used when saving.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DetailCommunicationActivity extends Activity{

	SQLiteDatabase sdb;
	Activity context = this;
	private SharedPreference sharedPreference;
	private String sprnpref;
	private String snamepref;
	RoundImage roundedImage;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.detailcommunication);
	        
	        ActionBar bar = getActionBar();
			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2ECC71")));
			
			// Defaults to 1 when the launching intent carries no RowId.
			int Row_Id = getIntent().getIntExtra("RowId", 1);
			Log.i("RowId", String.valueOf(Row_Id));
			
			RelativeLayout re=(RelativeLayout)findViewById(R.id.Re);
	        re.setBackgroundResource(R.color.schoolcommunication);
	        
			DatabaseHelper ob = new DatabaseHelper(this,"StudentDB", null , 1);
			sdb = ob.getWritableDatabase();
	
			// GET PRN FROM SHARED PREFERENCE
			sharedPreference = new SharedPreference();
	
			sprnpref = sharedPreference.getPrnValue(context);
			snamepref = sharedPreference.getNameValue(context);
		
			
			ImageView studentimage = (ImageView) this.findViewById(R.id.studentimage);
			TextView texttitle=(TextView) this.findViewById(R.id.Ctitle);
			TextView textmessage=(TextView) this.findViewById(R.id.Cmessage);
			TextView textdate=(TextView) this.findViewById(R.id.Cdate);
			
			// The photo lookup uses the PRN as stored, while the message query below strips its
			// spaces, as CommunicatetoSchool did when saving the row.
			Cursor simage = sdb.rawQuery("SELECT * FROM student WHERE Prn=?", new String[] { sprnpref });
			if (simage != null) 
			{
				simage.moveToFirst();
				

				byte[] byteImage = simage.getBlob(simage.getColumnIndex("Image"));
				Bitmap bmimage = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
				roundedImage = new RoundImage(bmimage);
				studentimage.setImageDrawable(roundedImage);
				
				TextView NotificationType=(TextView) this.findViewById(R.id.NotificationType);
				NotificationType.setText("COMMUNICATION");
				
				Cursor c=sdb.rawQuery("SELECT * FROM SchoolCommunication WHERE ComId=?"
						+" AND Prn=?", new String[] { String.valueOf(Row_Id), sprnpref.replaceAll(" ", "") });
				// ComId is unique, so the loop runs at most once; with no match the views are left
				// unchanged.
				if(c!=null && c.getCount()>0){
					
					c.moveToFirst();
					do {
						
						String title=c.getString(c.getColumnIndex("Title"));
						String message=c.getString(c.getColumnIndex("Message"));
						String Date=c.getString(c.getColumnIndex("createdat"));
						
						texttitle.setText(title);
						textmessage.setText(message);
						textdate.setText(Date);
					} while (c.moveToNext());
					
				}
				c.close();
			}
			simage.close();
			
	 }
}
