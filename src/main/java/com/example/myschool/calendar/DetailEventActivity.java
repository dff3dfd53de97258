/*
 * Shows the details of one calendar event belonging to the student whose PRN is saved in shared
 * preferences. onCreate reads the event id from the launching intent and looks up the matching
 * CalendarEvents row in the local StudentDB database. It then fills the title, description, date
 * and time views and tints the layout and action bar by event type. The database is opened and
 * closed inside onCreate, so no connection outlives it. The action bar menu opens the profile,
 * contact and about screens, and the home button closes this screen.
 */
package com.example.myschool.calendar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myschool.About;
import com.example.myschool.Contact;
import com.example.myschool.DatabaseHelper;
import com.example.myschool.R;
import com.example.myschool.SharedPreference;
import com.example.myschool.profile;

import java.text.DateFormatSymbols;

public class DetailEventActivity extends Activity
{
    /**
     * Created fresh in onCreate and used only to read the saved PRN.
     */
    private SharedPreference sharedPreference;
    SQLiteDatabase sdb;
    private String snamepref,sprnpref;
    Activity context=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_event_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar bar = getActionBar();
        // Default bar colour, which stays only when the event type matches none of the three codes
        // checked below.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1976D2")));

        TextView textEdate=(TextView) findViewById(R.id.textedate);
        TextView textEtime=(TextView) findViewById(R.id.textetime);
        TextView texteventdetails=(TextView) findViewById(R.id.textdetails);
        TextView textEtitle=(TextView) findViewById(R.id.textetitle);
        TextView textEdesc=(TextView) findViewById(R.id.textedesc);


        sharedPreference= new SharedPreference();
        sprnpref=sharedPreference.getPrnValue(context);
        // Spaces are stripped before the PRN is used as a query value, so the SPrn column must
        // hold the PRN without spaces.
        sprnpref=sprnpref.replaceAll(" ","");  //PRN
        Log.i("PRN",sprnpref);
        SQLiteOpenHelper studentdatabasehelper = new DatabaseHelper(this, "StudentDB", null, 1);
        sdb = studentdatabasehelper.getWritableDatabase();

        // A missing extra gives id 0, which matches a row only if an event with id 0 exists for
        // this PRN.
        Integer eventid=getIntent().getIntExtra("eventid", 0);
        // Both values are bound as parameters, so an event stored under another PRN returns no
        // rows.
        Cursor c = sdb.rawQuery("SELECT * FROM CalendarEvents WHERE EventId=? AND SPrn=?",
                new String[]{String.valueOf(eventid), sprnpref});
        String s=String.valueOf(c.getCount());
        Log.i("CalendarActivity cursor count",s);
        // Views are filled only when exactly one row matches; zero or several matches leave the
        // layout with its defaults.
        if (c != null && c.getCount()==1)
        {
            while (c.moveToNext())
            {
                String Eventtype = c.getString(c.getColumnIndex("EventType"));
                String Eventname = c.getString(c.getColumnIndex("EventName"));
                String Eventdate1 = c.getString(c.getColumnIndex("StartDate"));
                String Eventtime1= c.getString(c.getColumnIndex("EventTime"));
                String Eventdate2 = c.getString(c.getColumnIndex("EndDate"));
                String Eventtime2= c.getString(c.getColumnIndex("EventEndTime"));
                String Eventlocation = c.getString(c.getColumnIndex("Location"));
                String Eventdesc = c.getString(c.getColumnIndex("Description"));
                String eventmonth = c.getString(c.getColumnIndex("EventMonth"));

                // StartDate must split on hyphens into at least three parts with a numeric month
                // in the middle, or parsing throws and ends onCreate. For example a middle part
                // "03" parses to 3, getMonth(3) gives the third month name, and the label joins
                // the first part, that name and the third part with spaces.
                String[] date=Eventdate1.split("-");
                int monthint=Integer.parseInt(date[1]);
                String monthname=getMonth(monthint);
                String datelabel=date[0]+" "+monthname+" "+date[2];

                Log.i("CalendarActivity eventdate", Eventdate1);
                Log.i("CalendarActivity eventmonth", eventmonth);
                RelativeLayout RL=(RelativeLayout) findViewById(R.id.rl1);
                // Each known type code sets a matching layout colour resource and bar colour;
                // these bar colours are the same ones the list adapter uses for the badge of each
                // code.
                if(Eventtype.equals("HE"))
                {
                    RL.setBackgroundResource(R.color.calendarredcolor);
                    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF5350")));
                }
                else if(Eventtype.equals("EE"))
                {
                    RL.setBackgroundResource(R.color.calendargreencolor);
                    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66BB6A")));
                }
                else if(Eventtype.equals("GE"))
                {
                    RL.setBackgroundResource(R.color.calendarbluecolor);
                    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1E88E5")));
                }

                // Always set from both start and end values; a null column is concatenated as the
                // text "null".
                texteventdetails.setText(Eventdate1+" "+Eventtime1+" to "+Eventdate2+" "+Eventtime2);
                if(datelabel !=null && datelabel.length()>0)
                {
                    textEdate.setText(datelabel);
                }
                else
                {
                    textEdate.setVisibility(View.GONE);
                }
                // The stored text "null" is treated the same as an empty or missing time.
                if(Eventtime1 !=null && Eventtime1.length()>0 && !"null".equals(Eventtime1))
                {
                    // Only a start of "12:00AM" shows "All Day"; any other start time hides this
                    // view, since the full times already appear in the details line.
                    if(Eventtime1.equals("12:00AM"))
                    {
                        textEtime.setText("All Day");
                    }
                    else
                    {
                        textEtime.setVisibility(View.GONE);
                    }

                }
                else
                {
                    textEtime.setVisibility(View.GONE);
                }
                if(Eventname !=null && Eventname.length()>0 && !"null".equals(Eventname))
                {
                    Log.i("Eventname", Eventname);

                    textEtitle.setText(Eventname);
                }
                else
                {
                    textEtitle.setVisibility(View.GONE);
                }
                if(Eventdesc !=null && Eventdesc.length()>0 && !"null".equals(Eventdesc))
                {
                    Log.i("Eventdesc", Eventdesc);

                    textEdesc.setText(Eventdesc);
                }
                else
                {
                    textEdesc.setVisibility(View.GONE);
                }
            }
        }
        // Both are released before the screen is shown, so any later query here would need to
        // reopen the database.
        c.close();
        sdb.close();

    }
    /**
     * month must be 1 to 12; 0 or 13 throws ArrayIndexOutOfBoundsException. Names come from the
     * default locale.
     */
    public String getMonth(int month)
    {
        return new DateFormatSymbols().getMonths()[month - 1];
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the home page's action bar menu.
        getMenuInflater().inflate(R.menu.homepage_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The first three items start a new screen on top of this one; the method returns true
        // even for unknown ids, so every selection is reported as handled.
        switch (item.getItemId()) {
            case R.id.profile:
                Intent i = new Intent(this, profile.class);
                this.startActivity(i);
                break;
            case R.id.helpdesk:
                Intent icontact=new Intent(this,Contact.class);
                this.startActivity(icontact);
                break;
            case R.id.about:
                Intent iabout=new Intent(this,About.class);
                this.startActivity(iabout);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
