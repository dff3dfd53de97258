/*
 * Builds the homework inbox for the student whose PRN is stored through SharedPreference. It loads
 * the student's photo from the student table and the matching student_updates rows from the local
 * StudentDB database, then shows the rows through NotifyCommunicationListCustomAdapter. The Id
 * list filled in onCreate is what onItemClick later uses to map a tapped position back to a
 * database row. Back, the home arrow and the empty-list dialog all start Notifications instead of
 * finishing, and the menu also opens profile, Contact and About.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current student's homework (types CW and SW), newest first. A tap marks it read and
 * opens it in HwWebview.
 */
public class NotifyHomework extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Held so the dialog's anonymous listener can build its Intent with this activity.
	 */
	Activity context = this;
	private String sprnpref;
	RoundImage roundedImage;
	SQLiteDatabase sdb;
	private SharedPreference sharedPreference;
	private ArrayList<Integer> Id = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifyhw);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F1C40F")));

		RelativeLayout re = (RelativeLayout) findViewById(R.id.Re);
		re.setBackgroundResource(R.color.homeworkcolor);

		// The database stays open for the activity's life because onItemClick writes to it later.
		sdb = new DatabaseHelper(this, "StudentDB", null, 1).getWritableDatabase();
		sharedPreference = new SharedPreference();
		sprnpref = sharedPreference.getPrnValue(context);

		ImageView studentimage = (ImageView) findViewById(R.id.studentimage);
		// The stored PRN selects the student's row; its Image blob is decoded into a Bitmap and
		// wrapped in RoundImage so the photo draws as a circle.
		Cursor simage = sdb.rawQuery("SELECT * FROM student WHERE Prn=?", new String[] { sprnpref });
		if (simage != null) {
			simage.moveToFirst();
			byte[] byteImage = simage.getBlob(simage.getColumnIndex("Image"));
			Bitmap bmimage = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
			roundedImage = new RoundImage(bmimage);
			studentimage.setImageDrawable(roundedImage);
		}

		TextView NotificationType = (TextView) findViewById(R.id.NotificationType);
		NotificationType.setText("HOMEWORK");

		List<NotifyCommunicationListRow> rowItems = new ArrayList<NotifyCommunicationListRow>();
		// Only the CW and SW notification types count as homework; ORDER BY Id DESC puts the
		// largest Id first, e.g. rows 14, 11, 9.
		Cursor c = sdb.rawQuery("SELECT * FROM student_updates WHERE (NType='CW' OR NType='SW') AND Prn=? ORDER BY Id DESC",
				new String[] { sprnpref });
		// With no rows the dialog appears, but the empty adapter is still set below; the dialog's
		// OK then moves on to Notifications.
		if (c.getCount() == 0) {
			showMessage("Homework", "No Updates.");
		}
		// Id and rowItems share one index per homework row
		while (c.moveToNext()) {
			Id.add(c.getInt(c.getColumnIndex("Id")));
			rowItems.add(new NotifyCommunicationListRow(c.getString(c.getColumnIndex("Title_Notification")),
					c.getString(c.getColumnIndex("Subjecthead")), c.getString(c.getColumnIndex("createdat"))));
		}
		c.close();

		ListView hwlistView = (ListView) findViewById(R.id.notifylistView);
		hwlistView.setAdapter(new NotifyCommunicationListCustomAdapter(this, R.layout.notifycommlistrow, rowItems));
		hwlistView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps through Id, e.g. tapping the second row of [14, 11] marks row 11 as
		// read.
		int Row_Id = Id.get(position);
		ContentValues values = new ContentValues();
		values.put("ReadUnread", "B");
		// The Prn condition limits the write to the current student's row with that Id.
		sdb.update("student_updates", values, "Id=? AND Prn=?", new String[] { String.valueOf(Row_Id), sprnpref });

		Intent i = new Intent(this, HwWebview.class);
		// HwWebview receives the row Id and the name of the screen it came from.
		i.putExtra("hwrowid", Row_Id);
		i.putExtra("comingfrom", "NotifyHomework");
		startActivity(i);
	}

	public void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.noticeexp);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, Notifications.class);
				startActivity(intent);
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Notifications.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.homepage_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored, and every item reports true, whether a case handled it
		// or not.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent ihome = new Intent(this, Notifications.class);
			startActivity(ihome);
			break;
		case R.id.profile:
			Intent i = new Intent(this, profile.class);
			startActivity(i);
			break;
		case R.id.helpdesk:
			Intent icontact = new Intent(this, Contact.class);
			startActivity(icontact);
			break;
		case R.id.about:
			Intent iabout = new Intent(this, About.class);
			startActivity(iabout);
			break;
		}
		return true;
	}
}
