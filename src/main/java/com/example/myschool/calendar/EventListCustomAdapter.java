/*
 * Renders each EventListRow as a list item showing name, date, id and time, with the date badge
 * coloured by event type. getView inflates calendar_list_adapter only when no recycled view is
 * offered, and stores the found child views in a ViewHolder kept as the view's tag. Recycled views
 * then reuse that holder and skip the findViewById lookups.
 */
package com.example.myschool.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myschool.R;

import java.util.List;

public class EventListCustomAdapter extends ArrayAdapter<EventListRow> {


  /**
   * Kept so getView can obtain the LayoutInflater service.
   */
  Context context;
  SQLiteDatabase sdb;
  public EventListCustomAdapter(Context context, int resourceId,
            List<EventListRow> items) {
      super(context, resourceId, items);
      this.context = context;
  }
  /**
   * Holds the child views found once per inflated row; recovered through getTag when the row is
   * recycled.
   */
  private class ViewHolder {
      RelativeLayout rl;
      TextView txttitle;
      TextView txtdate;
      TextView txtid;
      TextView txtdatetime;

  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      EventListRow rowItem = getItem(position);
      LayoutInflater mInflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (convertView == null) {
          convertView = mInflater.inflate(R.layout.calendar_list_adapter, parent,
                  false);

          holder = new ViewHolder();
          holder.rl=(RelativeLayout) convertView.findViewById(R.id.relative1);
          holder.txttitle = (TextView) convertView.findViewById(R.id.eventName);
          holder.txtdate = (TextView) convertView.findViewById(R.id.textviewdate);
          holder.txtid = (TextView) convertView.findViewById(R.id.eventId);
          holder.txtdatetime = (TextView) convertView.findViewById(R.id.eventTime);
          convertView.setTag(holder);
      }
      else
          holder = (ViewHolder) convertView.getTag();

      holder.txttitle.setText(rowItem.geteventname());
      holder.txtdate.setText(rowItem.geteventdate());
      // String.valueOf keeps setText from treating the number as a resource id; a null id shows as
      // "null".
      holder.txtid.setText(String.valueOf(rowItem.geteventid()));
      holder.txtdatetime.setText(rowItem.geteventtime());

      // The date view's background must be a GradientDrawable for this cast to succeed; mutate()
      // gives this row its own copy to colour. geteventtype() must not be null.
      GradientDrawable gd = (GradientDrawable) holder.txtdate.getBackground().mutate();
      // HE maps to red, GE to blue and EE to green; any other code leaves the drawable's current
      // colour unchanged.
      if(rowItem.geteventtype().equals("HE"))
      {
    	  int redColorValue = Color.parseColor("#EF5350");
    	  gd.setColor(redColorValue); 
      }
      else if(rowItem.geteventtype().equals("GE"))
      {
    	  int blueColorValue = Color.parseColor("#1E88E5");	  
    	  gd.setColor(blueColorValue);
      }
      else if(rowItem.geteventtype().equals("EE"))
      {
    	  int greenColorValue = Color.parseColor("#66BB6A");
    	  gd.setColor(greenColorValue);
      }
      return convertView;
  }
}
