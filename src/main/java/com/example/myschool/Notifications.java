/*
 * Shows a student's notification home screen, built from the local "StudentDB" SQLite database.
 * onCreate opens the database, loads the student's photo, name and school code, and builds a
 * one-group expandable list. The group holds the newest homework entry, the newest notice entry
 * and the newest student alert from student_updates. It also shows unread counts for the homework
 * and message badges. Tapping a list row marks that section's last row as read ('B') and then
 * opens the homework screen or a detail dialog. The navigation buttons and menu start other
 * activities, keyed by the space-stripped Prn held in sprnpref.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.myschool.calendar.CalendarActivity;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Notifications extends Activity implements View.OnClickListener,ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupCollapseListener{
	
	Button bHomework,bClassAlert,bSchoolAlert,bAttendance,bBusRoute,bschoolcomm,bphotogallery,bCalendar;
	ImageView profileimage;
	RoundImage roundedImage;
	TextView textName,texthwunseen,textmessageunseen,textalertunseen,textPrn;
	ExpandableListAdapterC listAdapt;
	ExpandableListView expListView;
	List<String> listDataHeader;
	/**
	 * Holds a single key, "Most Recent", filled by prepareListData. It maps to three child strings
	 * whose positions 0, 1 and 2 match the branches in onChildClick.
	 */
	HashMap<String, List<String>> listDataChild;
	CheckInternetConnection con;
	private SharedPreference sharedPreference;
	/**
	 * sprnpref filters every query in this class and is appended to the web links in onClick.
	 * schoolcode stays null until Fillstudentdata reads it.
	 */
	private String sprnpref,snamepref,schoolcode;
	/**
	 * Filled from last row to first by UpdateListViewLocally and never cleared. Each reload
	 * appends the ids again.
	 */
	private ArrayList<Integer> Id = new ArrayList<Integer>();
	SQLiteDatabase sdb;
	Activity context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);	
		
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B71C1C")));
	
		profileimage=(ImageView)findViewById(R.id.imageView1);
		profileimage.setOnClickListener(this);
		
		textName=(TextView)findViewById(R.id.textName);
		textPrn=(TextView)findViewById(R.id.textPRN);

		bHomework=(Button)findViewById(R.id.button7);
		bHomework.setOnClickListener(this);

		bClassAlert=(Button)findViewById(R.id.button8);
		bClassAlert.setOnClickListener(this);

		bSchoolAlert=(Button)findViewById(R.id.button9);
		bSchoolAlert.setOnClickListener(this);

		bCalendar=(Button)findViewById(R.id.button10);
		bCalendar.setOnClickListener(this);

		bAttendance=(Button)findViewById(R.id.button11);
		bAttendance.setOnClickListener(this);

		bBusRoute=(Button)findViewById(R.id.button12);
		bBusRoute.setOnClickListener(this);

		bschoolcomm=(Button)findViewById(R.id.button13);
		bschoolcomm.setOnClickListener(this);

		bphotogallery=(Button)findViewById(R.id.button14);
		bphotogallery.setOnClickListener(this);

		//INITIALIZATION
		texthwunseen=(TextView)findViewById(R.id.textunseenhw);
		textmessageunseen=(TextView)findViewById(R.id.textunseenmessage);
		textalertunseen=(TextView)findViewById(R.id.textunseenalert);
	
		con = new CheckInternetConnection(getApplicationContext());
		sharedPreference = new SharedPreference();
		sprnpref = sharedPreference.getPrnValue(context);
		snamepref = sharedPreference.getNameValue(context);
		// Spaces are stripped once here, so the Prn bound into queries and links has none. For
		// example, "AB 12" becomes "AB12".
		sprnpref=sprnpref.replaceAll(" ", "");

		getOverflowMenu();

		//DATABASE
		DatabaseHelper sob=new DatabaseHelper(this,"StudentDB",null,1);
		// The database must be open before Fillstudentdata and UpdateListViewLocally run, because
		// both query sdb.
		sdb=sob.getWritableDatabase();

		//2. EXPANDABLE LISTVIEW
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		expListView.setOnGroupExpandListener(this);
		expListView.setOnChildClickListener(this);
		expListView.setOnGroupCollapseListener(this);
		
		//3. FILL STUDENT LAYOUT
		Fillstudentdata();
		
		//4. FILL NOTIFICATION LIST FROM LOCAL DATABASE
		UpdateListViewLocally();
	

		// ReadUnread 'A' marks an unread row. The count covers only homework types CW and SW for
		// this Prn.
		Cursor HWUnseenCount= sdb.rawQuery("SELECT COUNT(*) FROM student_updates WHERE Prn=? AND ReadUnread='A' AND ( NType='CW' OR NType='SW') ", new String[]{sprnpref});
		HWUnseenCount.moveToFirst();
		String HwUnseencount=HWUnseenCount.getString(HWUnseenCount.getColumnIndex("COUNT(*)"));
		HWUnseenCount.close();

		// COUNT(*) is read as text, so a zero count arrives as "0" and hides the badge. Three
		// unread rows would show "3".
		if(HwUnseencount.equals("0"))
		{
			texthwunseen.setVisibility(View.GONE);	
		}
		else{
			texthwunseen.setText(HwUnseencount);
		}
			

		// The message badge counts unread rows of types CA, SA, GA and ST together, the same set
		// the Notice/Circular child uses.
		Cursor MUnseenCount= sdb.rawQuery("SELECT COUNT(*) FROM student_updates WHERE Prn=? AND ReadUnread='A' AND ( NType='CA' OR NType='SA' OR NType='GA' OR NType='ST') ", new String[]{sprnpref});
		MUnseenCount.moveToFirst();
		String mUnseencount=MUnseenCount.getString(MUnseenCount.getColumnIndex("COUNT(*)"));
		MUnseenCount.close();

		if(mUnseencount.equals("0"))
		{
			textmessageunseen.setVisibility(View.GONE);	
		}
		else{
			textmessageunseen.setText(mUnseencount);	
		}

		// The alert badge is always hidden. No count is computed for it.
		textalertunseen.setVisibility(View.GONE);		

		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves the tap unhandled, so the list's default expand and
				// collapse still happens and fires onGroupExpand and onGroupCollapse.
				return false;
			}
		});
}


	private void Fillstudentdata() {

		// Expects a row for the stored Prn: the first row supplies the image blob, the name, the
		// Prn and the school code.
		Cursor c= sdb.rawQuery("SELECT * FROM student WHERE Prn=?", new String[]{sprnpref});

		byte[] byteImage;Bitmap bmimage;

		if(c!=null)
		{
			c.moveToFirst();
			byteImage=c.getBlob(c.getColumnIndex("Image"));
			// The stored Image bytes are decoded as a whole, and RoundImage wraps the bitmap as
			// the drawable for the profile view.
			bmimage=BitmapFactory.decodeByteArray(byteImage, 0 , byteImage.length);
			roundedImage=new RoundImage(bmimage);
			profileimage.setImageDrawable(roundedImage);

			textName.setText(c.getString(c.getColumnIndex("Name")));
			textPrn.setText(c.getString(c.getColumnIndex("Prn")));
			// The school code is kept here because the photo gallery link in onClick is built from
			// it.
			schoolcode=c.getString(c.getColumnIndex("SchoolCode"));
		}
		c.close();
	}

	//On expanding of expandable listview
	@Override
    public void onGroupExpand(int groupPosition) {
		
        ExpandableListAdapter listAdapter = expListView.getExpandableListAdapter();
        int totalHeight = 0;
        // The width spec uses UNSPECIFIED, so children are measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(expListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, expListView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            // Both branches reduce to i == groupPosition, so only the group being expanded has its
            // children's heights added.
            if (((expListView.isGroupExpanded(i)) && (i == groupPosition)) || ((!(expListView.isGroupExpanded(i))) && (i == groupPosition))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, expListView);
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, 0));
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        
        ViewGroup.LayoutParams params = expListView.getLayoutParams();
        // Adds 3 plus one divider per gap between groups. Example: one 60px header, three 80px
        // children and a 2px divider give 60+240+3+0 = 303.
        int height = totalHeight + (3 + expListView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        
        // A sum under 10 pixels is replaced by a fixed 100 pixels.
        if (height < 10)
            height = 100;
        
        params.height = height;
        expListView.setLayoutParams(params);
        expListView.requestLayout();
        
    }
	
	@Override
    public void onGroupCollapse(int groupPosition) {
       
		 // getAdapter returns the flat adapter of currently visible rows, so collapsed children
		 // are not counted. The result is header rows plus any still-expanded children.
		 ListAdapter listAdapter = expListView.getAdapter();
 
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, expListView);
            // Passing 0,0 measures each row with UNSPECIFIED width and height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
 
        ViewGroup.LayoutParams params = expListView.getLayoutParams();
        // With one collapsed group the count is 1, so the height is just that header's height with
        // no divider.
        params.height = totalHeight
                + (expListView.getDividerHeight() * (listAdapter.getCount() - 1));
        expListView.setLayoutParams(params);
        expListView.requestLayout();
    }
	
	//ONCHILDCLICK
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {

		// Child 0 is the homework row built first in prepareListData.
		if(childPosition==0)
			{
				//Mark the latest notification of this section as read (B)

				Cursor ch= sdb.rawQuery("SELECT Id,Title_Notification,Description,createdat,ReadUnread FROM student_updates WHERE Prn=? AND ( NType='CW' OR NType='SW') ", new String[]{sprnpref});
				if(ch!=null && ch.getCount()>0)
				{
				// The last row in the query's order is treated as the section's latest. Only that
				// one row is switched from 'A' to 'B'.
				ch.moveToLast();
				Integer Row_Id=ch.getInt(ch.getColumnIndex("Id"));
				String value=ch.getString(ch.getColumnIndex("ReadUnread"));
				
				if(value.equals("A"))
					{
					ContentValues values=new ContentValues();
					values.put("ReadUnread", "B");
					// Matching on both Id and Prn limits the update to this student's row.
					sdb.update("student_updates", values,"Id=? AND Prn=?" , new String[]{String.valueOf(Row_Id), sprnpref});
					}
				}
				ch.close();
				// Opens the homework screen whether or not a row existed or was updated.
				Intent i=new Intent(this,NotifyHomework.class);
				startActivity(i);
			}
			
			if(childPosition==1)
				{
				// Holds the status read before the update. It stays null when no rows exist, and
				// showMessage uses it to decide whether to reload the list.
				String value = null;
				
				//Mark the latest notification of this section as read (B)

				Cursor cm= sdb.rawQuery("SELECT Id,Title_Notification,Description,createdat,ReadUnread FROM student_updates WHERE Prn=? AND (NType='CA' OR NType='SA' OR NType='GA' OR NType='ST') ", new String[]{sprnpref});
				if(cm!=null && cm.getCount()>0)
				{
				cm.moveToLast();
				Integer Row_Id=cm.getInt(cm.getColumnIndex("Id"));
				value=cm.getString(cm.getColumnIndex("ReadUnread"));
				
				if(value.equals("A"))
				{
				ContentValues values=new ContentValues();
				values.put("ReadUnread", "B");
				sdb.update("student_updates", values,"Id=? AND Prn=?" , new String[]{String.valueOf(Row_Id), sprnpref});
				}
				}
				
				cm.close();
				showMessage("Notice/Circular", value);
				}
				
			
				// Child 2 covers only ST rows, matching the third string in prepareListData.
				if(childPosition==2)
				{
				String value = null;
				
				//Mark the latest notification of this section as read (B)

				Cursor ca= sdb.rawQuery("SELECT Id,Title_Notification,Description,createdat,ReadUnread FROM student_updates WHERE Prn=? AND (NType='ST') ", new String[]{sprnpref});
				
				if(ca!=null && ca.getCount()>0)
				{
				ca.moveToLast();
				Integer Row_Id=ca.getInt(ca.getColumnIndex("Id"));
				value=ca.getString(ca.getColumnIndex("ReadUnread"));
				
				if(value.equals("A"))
				{
				ContentValues values=new ContentValues();
				values.put("ReadUnread", "B");
				sdb.update("student_updates", values,"Id=? AND Prn=?" , new String[]{String.valueOf(Row_Id), sprnpref});
				}
				}
				
				ca.close();
				showMessage("Alerts/Information", value);
				}
				
			// Returning false leaves the click unconsumed by this listener.
			return false;
		}
	
	private void UpdateListViewLocally()
		{
	
		//Loading all updates of Prn from database into cursor c
		Cursor c=sdb.rawQuery("SELECT * FROM student_updates WHERE Prn=?", new String[]{sprnpref});
	
		// With no rows, the id list is left unchanged, but the list is still rebuilt from
		// placeholder text.
		if(c!=null && c.getCount()>0)
		{
		//to fill arraylist of id
		c.moveToLast();
		// Walks backwards from the last row, so ids are appended in reverse query order.
		do{
			Integer rid=c.getInt(c.getColumnIndex("Id"));
			Id.add(rid);
		}
		while( c.moveToPrevious());
		}
		c.close();
	
		prepareListData();
	
		listAdapt=new ExpandableListAdapterC(this, listDataHeader, listDataChild);
		expListView.setAdapter(listAdapt);
		// Group 0 is the only group and is expanded on every rebuild, which triggers onGroupExpand
		// to resize the list.
		expListView.expandGroup(0);	
	}

	/**
	 * message is the pre-click ReadUnread value passed by onChildClick. When it is "A", pressing
	 * OK rebuilds the list so the changed status shows.
	 */
	public void showMessage(String title,final String message){

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout=inflater.inflate(R.layout.dialogbuilder_layout, null);

		ImageView imageeventicon=(ImageView)dialoglayout.findViewById(R.id.Eventicon);
		TextView texteventlabel=(TextView)dialoglayout.findViewById(R.id.Eventlabel);
		
		Cursor listchild = null;
		
				// title is compared by reference. It matches because onChildClick passes these
				// same string literals.
				if(title!=null && title=="Notice/Circular")
				{
					// Get the latest notice/circular
					listchild=sdb.rawQuery("SELECT * FROM(SELECT Title_Notification,NType,Description,Id,createdat FROM student_updates WHERE (NType='CA' OR NType='SA' OR NType='GA' OR NType='ST') AND Prn=?)ORDER BY Id DESC LIMIT 1", new String[]{sprnpref});
					imageeventicon.setImageResource(R.drawable.alertbtn);
					texteventlabel.setText(title);
				}
				else if(title!=null && title=="Alerts/Information")
				{
					// Get the latest student alert
					listchild=sdb.rawQuery("SELECT * FROM(SELECT Title_Notification,NType,Description,Id,createdat FROM student_updates WHERE (NType='ST') AND Prn=?)ORDER BY Id DESC LIMIT 1", new String[]{sprnpref});

					imageeventicon.setImageResource(R.drawable.notice);
					texteventlabel.setText(title);
				}
				
		// If the title matched neither branch, or no row exists, no dialog is shown and only the
		// cursor is closed.
		if(listchild!=null && listchild.getCount()>0)
		{
		listchild.moveToFirst();

		builder.setView(dialoglayout);
			builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					if(message!= null && message.equals("A"))
					{
					UpdateListViewLocally();
					}
				}
			});
	
	
		TextView textTitle=(TextView)dialoglayout.findViewById(R.id.NotificationTitle);
		textTitle.setText(listchild.getString(listchild.getColumnIndex("Title_Notification")));
	
		String Type=listchild.getString(listchild.getColumnIndex("NType"));
	
		// Maps the stored type code to a label. Any other code shows "Message".
		if(Type.equals("CA"))
			Type=("Class Notice");
		else if(Type.equals("SA"))
			Type=("Student Notice");
		else if(Type.equals("GA"))
			Type=("School Notice");
		else if(Type.equals("ST"))
			Type=("Student Alert");
		else
			Type=("Message");
		
		TextView textType=(TextView) dialoglayout.findViewById(R.id.NotificationType);
		textType.setText(Type);
	
		TextView textDescription=(TextView)dialoglayout.findViewById(R.id.NotificationDesc);
		String Desc=listchild.getString(listchild.getColumnIndex("Description"));
		// A missing, empty or literal "null" description falls back to fixed text.
		if(Desc!=null && Desc.length()>0 && !Desc.equals("null"))
		{
			textDescription.setText(Desc);
		}
		else
		{
			textDescription.setText("No Description Available.");
		}
		
		TextView textdate=(TextView)dialoglayout.findViewById(R.id.NotificationDate);
		
		// Current format
		String datetime=listchild.getString(listchild.getColumnIndex("createdat"));
		// The stored createdat text is day-month-year, then a 12-hour time with the marker
		// attached, like "02:30PM".
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mmaa");
		
		try {
			//Format of datetime
			Date Datetime1 = format.parse(datetime);
			// Conversion into AM/PM
	        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy hh:mm a");
	        System.out.println("Time with AM/PM field : " + sdf.format(Datetime1));
	        String Datetime2=sdf.format(Datetime1);
			textdate.setText(Datetime2);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		builder.show();
		}
		// Closes the cursor even when no dialog was built.
		if(listchild!=null)
			listchild.close();
	}
		
	//CALL BACK CLICK METHODS FOR ACTION BAR MENUS
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
			MenuInflater menuinflater=getMenuInflater();
			menuinflater.inflate(R.menu.homepage_actionbar, menu);

			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The result of super is ignored, and true is returned for every item, including
			// unknown ones.
			super.onOptionsItemSelected(item);

			switch(item.getItemId())
			{
			case android.R.id.home:
				Intent intent = new Intent(Notifications.this, Studentselect.class);
				// The home button and onBackPressed both send this same extra to Studentselect.
				intent.putExtra("NotificationActivity Code", 121);
				startActivity(intent);
				break;

			case R.id.profile:
				Intent i=new Intent(this,profile.class);
				startActivity(i);
				
				break;
				case R.id.helpdesk: 
				Intent icontact=new Intent(this,Contact.class);
				startActivity(icontact);
				break;
				
				
				case R.id.about: 
				Intent iabout=new Intent(this,About.class);
				startActivity(iabout);
				break;

				default:
				break;
			}
			return true;
		}
		
		//Force the overflow menu even on devices with a hardware menu key
		private void getOverflowMenu() {
		     try {
		        ViewConfiguration config = ViewConfiguration.get(this);
		        // Reads the private static field through reflection and sets it false on the
		        // ViewConfiguration instance. Action bar menus then go to the overflow button. Any
		        // exception is printed and ignored.
		        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		        if(menuKeyField != null) {
		            menuKeyField.setAccessible(true);
		            menuKeyField.setBoolean(config, false);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}

		
		//PREPARE LIST DATA
		private void prepareListData() {
			
			// Both collections are newly created on every call. UpdateListViewLocally then builds
			// a new adapter from them.
			listDataHeader = new ArrayList<String>();
			listDataChild = new HashMap<String, List<String>>();
	
			listDataHeader.add("Most Recent");  
	
			List<String> recent = new ArrayList<String>();
			
			// No ORDER BY is used, so moveToLast takes the last row in SQLite's returned order,
			// the same row onChildClick marks read.
			Cursor ch= sdb.rawQuery("SELECT Title_Notification,Description,createdat,ReadUnread FROM student_updates WHERE Prn=? AND ( NType='CW' OR NType='SW') ", new String[]{sprnpref});
			
			if(ch!=null && ch.getCount()>0)
			{
				String recenttime;
				String first ;
				String firsttime,firststatus;
				
				ch.moveToLast();
	
				 first=ch.getString(ch.getColumnIndex("Title_Notification"));
				 firsttime=ch.getString(ch.getColumnIndex("createdat"));
				 firststatus=ch.getString(ch.getColumnIndex("ReadUnread"));
	
			//Parsing date 	firsttime. Conversion of date time into Relative Time.
	
			  CharSequence relativetime2 = null;
			  long now = System.currentTimeMillis();
			  SimpleDateFormat sdf = null;
	
			  try {
				  sdf = new SimpleDateFormat("dd-MM-yyyy hh:mmaa",Locale.ENGLISH); 
				  // Resolution is one second here, so recent items can read in seconds. The other
				  // two children use hour resolution.
				  relativetime2=DateUtils.getRelativeTimeSpanString(sdf.parse(firsttime).getTime(), now, DateUtils.SECOND_IN_MILLIS);
			  } catch (android.net.ParseException e1) {
				  e1.printStackTrace();
			  } catch (ParseException e1) {
				  e1.printStackTrace();			
			  }
	
			  // Titles are cut to their first 40 characters. A 55-character title keeps characters
			  // 0 to 39.
			  if(first.length()>40)
				 first=first.substring(0, 40);
	
			  // If parsing failed, the raw createdat text is shown instead of a relative time.
			  if(relativetime2==null || relativetime2.length()==0 || relativetime2=="null")
			  {	
				  recenttime=(firsttime);
			  }
			  else
			  {
				  recenttime=relativetime2.toString();
				}
			
			// Each child is three lines: a leading space plus the title, the time and the raw
			// ReadUnread value.
			recent.add(" "+first+"\n"+recenttime+"\n"+firststatus);
			}
			else
				recent.add( " Welcome to MySchool."+"\n  \n  ");
	
			ch.close();
		
			Cursor cm= sdb.rawQuery("SELECT Title_Notification,Description,createdat,ReadUnread FROM student_updates WHERE Prn=? AND (NType='CA' OR NType='SA' OR NType='GA' OR NType='ST') ", new String[]{sprnpref});
			
			if(cm!=null && cm.getCount()>0)
			{
			String second ;
	
			String secondtime,secondstatus;
				
			cm.moveToLast();
	
			second=cm.getString(cm.getColumnIndex("Title_Notification"));
			secondtime=cm.getString(cm.getColumnIndex("createdat"));
			secondstatus=cm.getString(cm.getColumnIndex("ReadUnread"));
	
			//Parsing date 	secondtime. Conversion of date time into Relative Time.
	
			  CharSequence relativetime2 = null;
			  long now = System.currentTimeMillis();
			  SimpleDateFormat sdf = null;
			  try {
				  sdf = new SimpleDateFormat("dd-MM-yyyy hh:mmaa",Locale.ENGLISH); 
				 	relativetime2=DateUtils.getRelativeTimeSpanString(sdf.parse(secondtime).getTime(), now, DateUtils.HOUR_IN_MILLIS);
			  } catch (android.net.ParseException e1) {
				  e1.printStackTrace();
			  } catch (ParseException e1) {
				  e1.printStackTrace();			
			  }
			
			  if(second.length()>40)
				 second=second.substring(0, 40);
	
			  // Unlike the first child, there is no fallback here. A failed parse puts the text
			  // "null" on the time line.
			  recent.add( " "+second+"\n"+relativetime2+"\n"+secondstatus);
			
			}
			else
				recent.add(" PRN:"+ sprnpref + " registered."+"\n  \n  ");
	
			cm.close();
		
			Cursor ca= sdb.rawQuery("SELECT Title_Notification,Description,createdat,ReadUnread FROM student_updates WHERE Prn=? AND (NType='ST') ", new String[]{sprnpref});
			
			if(ca!=null && ca.getCount()>0)
			{
				String third;
				String thirdtime,thirdstatus;
			
			ca.moveToLast();
	
			third=ca.getString(ca.getColumnIndex("Title_Notification"));
			thirdtime=ca.getString(ca.getColumnIndex("createdat"));
			thirdstatus=ca.getString(ca.getColumnIndex("ReadUnread"));
	
			//Parsing date 	thirdtime. Conversion of date time into Relative Time.
	
			  CharSequence relativetime2 = null;
			  long now = System.currentTimeMillis();
			  SimpleDateFormat sdf = null;
			  try {
				  sdf = new SimpleDateFormat("dd-MM-yyyy hh:mmaa",Locale.ENGLISH); 
				  relativetime2=DateUtils.getRelativeTimeSpanString(sdf.parse(thirdtime).getTime(), now, DateUtils.HOUR_IN_MILLIS);
			  } catch (android.net.ParseException e1) {
				  e1.printStackTrace();
			  } catch (ParseException e1) {
				  e1.printStackTrace();			
			  }
	
			  if(third.length()>40)
				 third=third.substring(0, 40);
	
			  recent.add(" "+third+"\n"+relativetime2+"\n"+thirdstatus);
			}
			else
				recent.add( " Thank you."+"\n  \n  ");
	
			ca.close();
				
			// All three strings go under the single "Most Recent" header.
			listDataChild.put(listDataHeader.get(0), recent); // Header, Child data	
		}
		
		@Override
		public void onClick(View v) {
		
			// Buttons are matched by identity against the stored fields. Several unrelated ifs run
			// in turn, but a view matches at most one.
			if(v==bClassAlert)
			{
				Intent i=new Intent(this,NotifyMessage.class);
				startActivity(i);
			}
			if(v==profileimage)
			{
				Intent i=new Intent(this,profile.class);
				startActivity(i);
			}
			if(v==bHomework)
			{
				Intent i=new Intent(this,NotifyHomework.class);
				startActivity(i);
			}

			if(v==bCalendar)
			{
				Intent i=new Intent(this,CalendarActivity.class);
				startActivity(i);
			}
			
			if(v==bSchoolAlert)
			{
				// This button, bAttendance, bBusRoute and bphotogallery all open NotifyAttendance
				// with a "weblink" extra built from sprnpref or schoolcode. A "Code" extra names
				// the page.
				Intent ischoolbag=new Intent(this,NotifyAttendance.class);
				ischoolbag.putExtra("weblink","http://myschool.example/androidbag.asp?PRN="+sprnpref);
				ischoolbag.putExtra("Code","Schoolbag");
				startActivity(ischoolbag);
			}
			

			if(v==bAttendance)
			{
				Intent iAttendance=new Intent(this,NotifyAttendance.class);
				iAttendance.putExtra("weblink","http://myschool.example/androidattn.asp?PRN="+sprnpref);
				iAttendance.putExtra("Code","Attendance");
				startActivity(iAttendance);
			}
			if(v==bBusRoute)
			{
				Intent iBusRoute=new Intent(this,NotifyAttendance.class);
				iBusRoute.putExtra("weblink","http://myschool.example/androidresult.asp?PRN="+sprnpref);
				// bBusRoute sends the "ExamResult" code and page, not a route page.
				iBusRoute.putExtra("Code","ExamResult");
				startActivity(iBusRoute);
			}
			if(v==bschoolcomm)
			{
				Intent i=new Intent(this,CommunicatetoSchool.class);
				startActivity(i);
			}
			if(v==bphotogallery)
			{
				Intent iphotogallery=new Intent(this,NotifyAttendance.class);
				// Uses schoolcode, which Fillstudentdata must already have set. Otherwise the link
				// ends in "null".
				iphotogallery.putExtra("weblink","http://myschool.example/androidgallary.asp?SC="+schoolcode);
				iphotogallery.putExtra("Code","Photogallery");
				startActivity(iphotogallery);
			}
	}
		@Override
	    public void onBackPressed() {
	    	
	    	// super is not called, so Back starts Studentselect with code 121 instead of finishing
	    	// this activity.
	    	Intent intent = new Intent(Notifications.this,Studentselect.class);
			intent.putExtra("NotificationActivity Code", 121);
			startActivity(intent);
		}
}
