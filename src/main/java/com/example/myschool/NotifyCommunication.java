/*
 * Lists the school communications stored for the signed-in student, reading the student's photo
 * and the SchoolCommunication rows from the local StudentDB database by the Prn held in
 * SharedPreference. onCreate fills four parallel lists from the cursor and turns titles, messages
 * and times into row objects for NotifyCommunicationListCustomAdapter. It then stretches the
 * ListView to the full height of its rows. CId keeps the same order as the rows, so onItemClick
 * maps a tapped position to a ComId and opens DetailCommunicationActivity with it. When there are
 * no rows, a dialog sends the user to CommunicatetoSchool instead.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NotifyCommunication extends Activity implements AdapterView.OnItemClickListener{

	Activity context=this;
	private String sprnpref,snamepref;
	RoundImage roundedImage;
	SQLiteDatabase sdb;
	private SharedPreference sharedPreference;
		
	/**
	 * Parallel lists: index i in each one holds a field of the same database row, so all four must
	 * be appended together.
	 */
	private ArrayList<String> CTitle = new ArrayList<String>();
	private ArrayList<String> Cmessage = new ArrayList<String>();
	private ArrayList<String> Cdatetime = new ArrayList<String>();
			
	private ArrayList<Integer> CId = new ArrayList<Integer>();
	Integer[] imgid={
				R.drawable.balert,
				};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifyuser);
		ActionBar bar=getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2ECC71")));
		
		RelativeLayout re=(RelativeLayout)findViewById(R.id.Re);
		re.setBackgroundResource(R.color.schoolcommunication);
			
		Button fbutton=(Button)findViewById(R.id.fbtn);
		fbutton.setVisibility(View.GONE);
		
		sdb=(new DatabaseHelper(this,"StudentDB",null,1)).getWritableDatabase();	
		 
		sharedPreference=new SharedPreference();
		sprnpref=sharedPreference.getPrnValue(context);
		snamepref=sharedPreference.getNameValue(context);		
		
		 ImageView studentimage=(ImageView)findViewById(R.id.studentimage);
		 // This query uses the Prn before spaces are stripped below. The result of moveToFirst is
		 // not checked, so a student row for that Prn must exist or reading the Image blob fails.
		 Cursor simage=sdb.rawQuery("SELECT * FROM student WHERE Prn=?",new String[]{sprnpref});	
			if(simage!=null)
			{
				simage.moveToFirst();
				byte[] byteImage = simage.getBlob(simage.getColumnIndex("Image"));
				Bitmap bmimage=BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
				roundedImage=new RoundImage(bmimage);
				studentimage.setImageDrawable(roundedImage);
			}
			simage.close();
			
	    	// Spaces are removed only for the communication query, so that query matches on the
	    	// compacted Prn.
	    	sprnpref = sprnpref.replaceAll(" ","");
		
			Cursor c=sdb.rawQuery("SELECT * FROM SchoolCommunication WHERE Prn=?",new String[]{sprnpref});
			
			if(c!=null && c.getCount() == 0)
			{
				showMessage("No Communication","No communication available.");
			}
			if(c!=null && c.getCount() > 0)
			{
				// Walking from the last row back with moveToPrevious reverses the query order, so
				// rows returned as A, B, C are listed as C, B, A. moveToPrevious returns false
				// once it passes the first row, which ends the loop.
				c.moveToLast();
				do{
								
					String cTitle=c.getString(c.getColumnIndex("Title"));
					CTitle.add(cTitle);
					String cmessage=c.getString(c.getColumnIndex("Message"));
					Cmessage.add(cmessage);
					String cdatetime=c.getString(c.getColumnIndex("createdat"));
					Cdatetime.add(cdatetime);
					Integer cid=c.getInt(c.getColumnIndex("ComId"));
					CId.add(cid);
						
				}while(c.moveToPrevious());
			}
			c.close();
			
			List<NotifyCommunicationListRow> rowItems = new ArrayList<NotifyCommunicationListRow>();
		    
			for(int i = 0; i < CTitle.size(); i++) 
			{
				NotifyCommunicationListRow item = new NotifyCommunicationListRow(CTitle.get(i),Cmessage.get(i),Cdatetime.get(i));
			    rowItems.add(item);
			}
						
			NotifyCommunicationListCustomAdapter adapter = new NotifyCommunicationListCustomAdapter(
			        this, R.layout.notifycommlistrow, rowItems);
				    TextView NotificationType=(TextView)findViewById(R.id.NotificationType);
				    NotificationType.setText("COMMUNICATION");
			    ListView mlistView=(ListView)findViewById(R.id.notifylistView);
			    adapter.notifyDataSetChanged();
				mlistView.setAdapter(adapter);
				
				mlistView.setOnItemClickListener(this);
			    
			   // Setting listview to match contents wraps------------------
			    ListAdapter listAdapter = mlistView.getAdapter(); 
			    if (listAdapter == null)
			    return;
			    // Each row is measured with unspecified constraints (measure(0, 0)) and the
			    // heights are summed, then one divider is added between each pair. For example,
			    // three rows of 120 px with a 2 px divider give 360 + 2*2 = 364 px, so the list is
			    // exactly as tall as all its rows.
			    int totalHeight = 0;
			    for( int i=0,len=listAdapter.getCount();i<len;i++){
			    View listItem = listAdapter.getView(i,null, mlistView);
			    listItem.measure(0, 0);
			    totalHeight += listItem.getMeasuredHeight();
			    }
			    ViewGroup.LayoutParams params= mlistView.getLayoutParams();
			    params.height = totalHeight + (mlistView.getDividerHeight()*(listAdapter.getCount() -1));
			    mlistView.setLayoutParams(params);
			    mlistView.requestLayout();
			    sdb.close();
			    
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		DatabaseHelper ob=new DatabaseHelper(this,"StudentDB",null,1);
		
		sdb=ob.getWritableDatabase();
		
			// position indexes CId directly because rowItems was built from the lists in the same
			// order.
			Integer Row_Id=CId.get(position);
			Intent i=new Intent(this,DetailCommunicationActivity.class);
			i.putExtra("RowId",Row_Id);
			startActivity(i);
	}

	public void showMessage(String title,String message)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.eventlist);
		builder.setTitle(title);
		builder.setMessage(message);
		// OK closes the empty-list dialog and moves to CommunicatetoSchool; cancelling the dialog
		// stays on this screen instead.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent i=new Intent(NotifyCommunication.this,CommunicatetoSchool.class);
			startActivity(i);
		}
	});builder.show();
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
			Intent ihome=new Intent(this,CommunicatetoSchool.class);
			startActivity(ihome);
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
		// Every item, matched or not, is reported as handled.
		return true;
	}
	
}
