package com.example.myschool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows StudentListRow items using the student_list_adapter2 layout. Each row's image is decoded
 * from bytes and drawn as a RoundImage.
 */
public class StudentselectCustomadapter extends ArrayAdapter<StudentListRow> {
	Context context;
	RoundImage roundedImage;
	public StudentselectCustomadapter(Context context, int resourceId,
			                           List<StudentListRow> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView txtName,txtUnseenmsgcount,txtPrn,txtClass,txtSchool;
	}

	/**
	 * Recycled views reuse their ViewHolder, so every field must be set on each call or stale
	 * values from another row remain.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		StudentListRow rowItem = getItem(position);
        
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate view if view is null.
		if (convertView == null) {
			// Inflate view from XML.
			convertView = mInflater.inflate(R.layout.student_list_adapter2, parent, false);
			// Instantiate holder.
			holder = new ViewHolder();
			//References Student Name.
			holder.txtName = (TextView) convertView.findViewById(R.id.Sname);
			//Reference Student PRN.
			holder.txtPrn = (TextView) convertView.findViewById(R.id.Sprn);
			//Reference New Message Count display.
			holder.txtUnseenmsgcount= (TextView) convertView.findViewById(R.id.unseenmsgcount);
			//Reference Student Class.
			holder.txtClass = (TextView) convertView.findViewById(R.id.Sclass);
			//Reference School Name.
			holder.txtSchool = (TextView) convertView.findViewById(R.id.Sschool);
			// Reference Student Profile Image.
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
					// Set holder to view.
			convertView.setTag(holder);
		} else {
			// Get holder back...much faster than inflate.
			holder = (ViewHolder) convertView.getTag();
		}
		// Set Student Name In View.
		holder.txtName.setText(rowItem.getName());
		// Set Student PRN In View.
		holder.txtPrn.setText(rowItem.getPrn());
		// Set Student Unseen Messages Count In View.
		if(rowItem.getUnseenmsgcount().equals("0"))
		{
		// Visibility is set in both branches because a recycled view may have been hidden or shown
		// for a different row.
		holder.txtUnseenmsgcount.setVisibility(View.GONE);
		}
		else
		{
		holder.txtUnseenmsgcount.setVisibility(View.VISIBLE);
		holder.txtUnseenmsgcount.setText(rowItem.getUnseenmsgcount());
		}
		// Set Student Class In View.
		holder.txtClass.setText(rowItem.getclass());
		// Set School Name In View.
		holder.txtSchool.setText(rowItem.getschool());
		
        // The bytes are decoded on every getView call. The roundedImage field holds only the most
        // recently drawn row's image.
        byte[] byteImage = rowItem.getimage();               
         // Convert image from array of bytes to bitmap. 
    	 Bitmap bmimage = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length); 
    	 // Convert Bitmap to Rounded Bitmap.
		 roundedImage = new RoundImage(bmimage);
        // Set Student Profile Photo
	    holder.imageView.setImageDrawable(roundedImage);
		
		return convertView;
	}
}
