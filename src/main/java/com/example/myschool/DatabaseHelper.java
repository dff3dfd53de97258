/*
 * Declares the local SQLite schema the student screens share: the student profile with photo and
 * logo blobs, received updates, calendar events, and messages sent to the school. Every caller
 * opens it as "StudentDB" version 1, and onCreate runs only when that database does not exist yet.
 */
package com.example.myschool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(
			Context context,
			String name,
			SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Prn is the primary key, so there is one row per student; screens read SchoolCode,
		// ClassCode and Image from it.
		db.execSQL("CREATE TABLE IF NOT EXISTS student("
				+ "Prn VARCHAR PRIMARY KEY," 
				+ "Name VARCHAR," 
				+ "Rollno VARCHAR," 
				+ "Division VARCHAR," 
				+ "Class VARCHAR," 
				+ "School VARCHAR," 
				+ "ClassTeacher VARCHAR," 
				+ "OrgCode VARCHAR," 
				+ "SchoolCode VARCHAR," 
				+ "ClassCode VARCHAR," 
				+ "Mobileno VARCHAR,"
				+ "createdat VARCHAR," 
				+ "Image BLOB, "
				+ "SchoolLogo BLOB);");

		// There is no primary key: Id together with Prn picks an update, and ReadUnread defaults
		// to 'A' until HwWebview sets it to 'B'.
		db.execSQL("CREATE TABLE IF NOT EXISTS student_updates("
				+"Id INTEGER, "
				+"Prn VARCHAR,"
				+"Title_Notification VARCHAR, "
				+"Subjecthead VARCHAR, "
				+"Description VARCHAR,"
				+"NType VARCHAR,"
				+"EventLocation VARCHAR,"
				+"EventDate DATE,"
				+"EventTime VARCHAR,"
				+"Status VARCHAR,"
				+"NColor INTEGER,"
				+"createdat datetime default current_timestamp,"
				+"ReadUnread VARCHAR default 'A');");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS CalendarEvents(" +
				"EventId INTEGER,"+
                "SPrn VARCHAR," +
                "EventType VARCHAR," +
                "EventName VARCHAR," +
                "Location VARCHAR," +
                "StartDate DATE NOT NULL," +
                "EventTime VARCHAR,"+
                "EndDate DATE ," +
                "EventEndTime VARCHAR ,"+
                "Description VARCHAR,"+
                "EventMonth VARCHAR,"+
                "createdat datetime default current_timestamp);");
		
		// ComId autoincrements and is the RowId that DetailCommunicationActivity looks up.
		db.execSQL("CREATE TABLE IF NOT EXISTS SchoolCommunication(ComId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"Prn VARCHAR,"
				+"Title VARCHAR,"
				+"Message VARCHAR,"
				+"createdat datetime default current_timestamp);");
	}

	/**
	 * Empty, so raising the version number would leave the existing tables unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing to migrate.
	}
}
