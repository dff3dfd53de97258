/*
 * Adapts notification records, each packed as a newline-separated string, to an Android
 * ExpandableListView: each parent string becomes a group row, and each string in the list at the
 * same index of childItems becomes a child row. setInflater must be called before the list draws
 * its first row, because both view methods inflate layouts through the stored inflater when no
 * recycled view is passed in. Group rows show an initial-letter badge colored by notice type, a
 * title made bold or normal by a read flag, and a date that is hidden while the group is expanded.
 */
package com.example.myschool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each parent string and each child entry packs its fields into one newline-separated string;
 * childItems holds one ArrayList<String> per parent.
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> parentItems ;
	private ArrayList<Object> childItems;
	/**
	 * Holds the child list used by the latest getChildView call; it is reassigned on every call.
	 */
	private ArrayList<String> child;
	private LayoutInflater inflater;
	private Activity activity;

	/**
	 * Stores both lists as given, without copying, so parents and children must stay
	 * index-aligned.
	 */
	public MyExpandableAdapter(ArrayList<String> parents, ArrayList<Object> children) 
	{
		this.parentItems = parents;
		this.childItems = children;
	}

	public void setInflater(LayoutInflater inflater, Activity activity) 
	{
		this.inflater = inflater;
		this.activity = activity;
	}

	//Abstract methods of BaseExpandableListAdapter
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Every element of childItems must be an ArrayList<String>, and there must be one per group
		// index.
		return ((ArrayList<String>) childItems.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return null;
	}

	@Override
	public int getGroupCount() 
	{
		return parentItems.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) 
	{
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) 
	{
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		// Every group and child reports id 0; hasStableIds returns false, so the list does not
		// rely on these ids.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		child = (ArrayList<String>) childItems.get(groupPosition);

		// Child entry fields: code, date/time, message, notice code
		String[] childdata = child.get(childPosition).split("\n");
		// Each child string needs at least four fields. String.split drops trailing empty strings,
		// so "a\nb\nc\n" yields three elements and childdata[3] throws
		// ArrayIndexOutOfBoundsException.
		final String scode = childdata[0];
		String childdatetime = childdata[1];
		String childmessage = childdata[2];
		String noticecode = childdata[3];
		
		if (convertView == null) 
		{
			// A null parent means no layout params from the list are applied when inflating.
			convertView = inflater.inflate(R.layout.ex_childitem, null);
		}

		TextView txtmdesc = (TextView) convertView.findViewById(R.id.Ndesc);
		TextView txtmdatetime = (TextView) convertView.findViewById(R.id.Ndate);

		// The literal text "null" counts as missing, the same as null or empty, and shows the
		// placeholder.
		if (childmessage != null && childmessage.length() > 0 && !childmessage.equals("null")) 
		{
			txtmdesc.setText(childmessage);
		} 
		else 
		{
			txtmdesc.setText("No Description Available.");
		}
		
		txtmdatetime.setText(childdatetime);
		
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
			}
		});

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
	if (convertView == null) 
	{
		convertView = inflater.inflate(R.layout.ex_groupitem, null);
	}
 
		String groupText = parentItems.get(groupPosition);
 
		// Group entry fields: title, read flag, date/time, notice code, notice type
		String[] groupdata = groupText.split("\n");
		// Group strings need five fields. "T\nA\nD\nN\n" splits into four elements, so
		// groupdata[4] throws.
		String grouptitle = groupdata[0];
		String readunread = groupdata[1];
		String datetime = groupdata[2];
		String ncode = groupdata[3];
		String ntype = groupdata[4];	
		
		// Builds the badge letter: spaces are stripped, then the first character is uppercased, so
		// " exam day" gives "E". An empty or all-space title makes charAt(0) throw.
		String sfirst = grouptitle.replace(" ", "");
		char first = sfirst.charAt(0);
		String firsts = String.valueOf(first).toUpperCase();
		Log.i("ntype",ntype);
		
		RelativeLayout rexgrp = (RelativeLayout) convertView.findViewById(R.id.Rl_ex_grp);
		TextView gmicon = (TextView) convertView.findViewById(R.id.notifyimageView);
		// mutate() lets this row recolor its background without changing the drawable state shared
		// by other rows that use the same resource.
		GradientDrawable gd = (GradientDrawable) gmicon.getBackground().mutate();
		gmicon.setText(firsts);
		
		TextView notifytitle = (TextView) convertView.findViewById(R.id.notifyTitle);
		
		// Any value other than "A" or "B" sets neither typeface, so a recycled row keeps the style
		// it had before.
		if(readunread.equals("A"))
		{
			notifytitle.setTypeface(null,Typeface.BOLD);
		}
		else if(readunread.equals("B"))
		{
			notifytitle.setTypeface(null, Typeface.NORMAL);
		}
		
		notifytitle.setText(grouptitle);
		TextView textnotifytype = (TextView) convertView.findViewById(R.id.notifytype);
		// The raw type code set here is replaced by the label chosen further down.
		textnotifytype.setText(ntype);
		TextView mdatetime = (TextView) convertView.findViewById(R.id.notifyDateTime);
		mdatetime.setText(datetime);
		
		// Both states set visibility and background explicitly, because a recycled view keeps
		// whatever state its previous group left.
		if(isExpanded)
		{
			mdatetime.setVisibility(View.GONE);
			rexgrp.setBackgroundResource (R.drawable.listselect);
		}

		if(!isExpanded)
		{
			mdatetime.setVisibility(View.VISIBLE);
			rexgrp.setBackgroundResource(R.drawable.list2);
		}
		
		
		
		// Maps the type code to a label and a badge color. Any unmatched code, including an empty
		// one, falls through to "Message".
		if (ntype.equals("CA"))
		{
		    textnotifytype.setText("Class Notice");
			int ColorValue = Color.parseColor("#9E9D24");
			gd.setColor(ColorValue);
		}
		else if (ntype.equals("SA"))
		{
			textnotifytype.setText("Student Notice");
			int ColorValue = Color.parseColor("#FF8F00");
			gd.setColor(ColorValue);
		}
		else if (ntype.equals("GA"))
		{
			textnotifytype.setText("School Notice");
			int ColorValue = Color.parseColor("#00897B");
			gd.setColor(ColorValue);
		}
		else if (ntype.equals("ST"))
		{
			textnotifytype.setText("Student Alert");
			int ColorValue = Color.parseColor("#EA80FC");
			gd.setColor(ColorValue);
		}
		else
		{
			textnotifytype.setText("Message");
			int ColorValue = Color.parseColor("#A1887F");
			gd.setColor(ColorValue);
		}

		return convertView;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return false;
	}
}
