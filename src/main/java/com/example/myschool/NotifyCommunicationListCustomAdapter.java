/*
 * Draws each NotifyCommunicationListRow as a list row with a title, message, time and a letter
 * badge. getView inflates the row layout only when no recycled view is given, caching its text
 * views in a ViewHolder stored as the view's tag. It then rebinds the row's text and colors the
 * badge background by the first letter of the title.
 */
package com.example.myschool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NotifyCommunicationListCustomAdapter extends ArrayAdapter<NotifyCommunicationListRow>{
	
	 Context context;
	 SQLiteDatabase sdb;
	 
	 public NotifyCommunicationListCustomAdapter(Context context, int resourceId,
	      List<NotifyCommunicationListRow> items) {
	    super(context, resourceId, items);
	    this.context = context;
	   
	 }
	 private class ViewHolder {
		
		  TextView txtdesc;
		  TextView txticon;
		  TextView txttitle;
		  TextView txtrelativetime;
		  
		  
		}
	   public View getView(int position, View convertView, ViewGroup parent) {
		 
		 ViewHolder holder = null;
		 NotifyCommunicationListRow rowItem = getItem(position);
		  
		 LayoutInflater mInflater = (LayoutInflater) context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // A recycled convertView already carries its ViewHolder in the tag, so the findViewById
	      // lookups run only for a newly inflated row.
	      if (convertView == null) {
	          convertView = mInflater.inflate(R.layout.notifycommlistrow, parent,false);
	          holder = new ViewHolder();
	          holder.txttitle = (TextView) convertView.findViewById(R.id.notifyTitle);
	  		  holder.txtdesc = (TextView) convertView.findViewById(R.id.notifyDetail);
	  		  holder.txticon = (TextView) convertView.findViewById(R.id.notifyicon);
	  		  holder.txtrelativetime = (TextView) convertView.findViewById(R.id.notifyDateTime);
	  		  convertView.setTag(holder);
	  		} else
	       holder = (ViewHolder) convertView.getTag();
       
	      holder.txttitle.setText(rowItem.getctitle());
	      holder.txtdesc.setText(rowItem.getcmessage());
	      holder.txtrelativetime.setText(rowItem.getcdatetime());
	  		  
	  	  // The title must contain at least one non-space character, because spaces are removed
	  	  // and the first remaining character is taken. For example, " math test" gives "M", which
	  	  // has no branch below and takes the final fallback color.
	  	  char first= rowItem.getctitle().replace(" ","").charAt(0);
	  	  String firsts=String.valueOf(first).toUpperCase();
	  	  Log.i("first", String.valueOf(firsts));
        

	  	  holder.txticon.setText(firsts);
	      // The badge background must be a GradientDrawable. mutate() gives this row its own
	      // drawable state so that setColor does not recolor other rows sharing it.
	      GradientDrawable gd= (GradientDrawable) holder.txticon.getBackground().mutate();
        if(firsts.equals("L"))
        {
            int ColorValue = Color.parseColor("#79FF48");
            gd.setColor(ColorValue);
            
        }
        else if(firsts.equals("H"))
        {
        	int ColorValue = Color.parseColor("#546E7A");
 	        gd.setColor(ColorValue);
        }
        else if(firsts.equals("E"))
        {
        	int ColorValue = Color.parseColor("#C0CA33");
 	        gd.setColor(ColorValue);
        }
        else if(firsts.equals("F"))
        {
        	int ColorValue = Color.parseColor("#00897B");
 	        gd.setColor(ColorValue);
        }
        else if(firsts.equals("T"))
        {
        	int ColorValue = Color.parseColor("#039BE5");
 	        gd.setColor(ColorValue);
        }
        else if(firsts.equals("C"))
        {
        	int ColorValue = Color.parseColor("#EA80FC");
 	        gd.setColor(ColorValue);
        }
        else if(firsts.equals("S"))
        {
        	int ColorValue = Color.parseColor("#9E9D24");
 	        gd.setColor(ColorValue);
        }
        else if(firsts.equals("P"))
        {
        	int ColorValue = Color.parseColor("#E64A19");
 	        gd.setColor(ColorValue);
        }
        else
        {
        	// Any first character without its own branch above, digits included, uses this color.
        	int ColorValue = Color.parseColor("#FF8F00");
 	        gd.setColor(ColorValue);
        }
      return convertView;

	  }
	   
	 
	}
