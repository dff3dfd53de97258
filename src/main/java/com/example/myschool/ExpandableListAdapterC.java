/*
 * Feeds an ExpandableListView from two structures: a list of header strings and a map from each
 * header to its child strings. Group positions index the header list, and the header text is the
 * key into the map, so every header needs a map entry or getChild and getChildrenCount throw
 * NullPointerException. Each child string is split on newlines into title, time and status, which
 * fill a recycled list_item row.
 */
package com.example.myschool;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Headers with their child strings. A child string is " title\ntime\nstatus"; status "A"
 * (unread) shows the title in bold.
 */
public class ExpandableListAdapterC extends BaseExpandableListAdapter {

	private Context context;
	private List<String> listDataHeader;
	private HashMap<String, List<String>> listDataChild;

	public ExpandableListAdapterC(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listDataChild) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Splitting " Maths test\n10:30\nA" gives [" Maths test", "10:30", "A"]; a string with
		// fewer than three parts makes childdata[1] or childdata[2] throw
		// ArrayIndexOutOfBoundsException.
		String[] childdata = ((String) getChild(groupPosition, childPosition)).split("\n");

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A row is inflated only when the list has none to recycle; a reused row keeps its old
			// typeface, which is why both branches below set it.
			convertView = inflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
		TextView txtTime = (TextView) convertView.findViewById(R.id.notifytime);
		txtListChild.setText(childdata[0]);
		txtTime.setText(childdata[1]);
		if (childdata[2].equals("A"))
			txtListChild.setTypeface(null, Typeface.BOLD);
		else
			txtListChild.setTypeface(null, Typeface.NORMAL);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_group, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not claimed stable when the data changes.
		return false;
	}

	// Notifications.onChildClick runs only for selectable children
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
