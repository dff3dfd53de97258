/*
 * Holds one student's data for a list row: name, PRN, unseen message count, class, school and
 * image bytes. The constructor sets every field, and each has a getter and a setter.
 * StudentselectCustomadapter reads them to fill a row and hides the count badge when the count
 * equals "0".
 */
package com.example.myschool;

public class StudentListRow {
	private String sname;
	private String sprn;
	/**
	 * The constructor and setimage store the caller's array itself, not a copy, so later writes to
	 * that array show up here.
	 */
	private byte[] simage;
	private String unseenmsgcount;
	/**
	 * The arguments come in a different order from the fields: the count is third, and class and
	 * school come before the image.
	 */
	public StudentListRow(String sname,String sprn,String unseenmsgcount,String Sclass,String school,byte[] simage) {
		super();
		this.sname = sname;
		this.sprn = sprn;
		this.unseenmsgcount=unseenmsgcount;
		this.sclass = Sclass;
		this.school = school;
		this.simage = simage;
	}
	public String getName() {
		return sname;
	}
	public void setName(String sname) {
		this.sname = sname;
	}
	public String getPrn() {
		return sprn;
	}
	public void setPrn(String sprn) {
		this.sprn = sprn;
	}
	public String getUnseenmsgcount() {
		return unseenmsgcount;
	}
	public void setUnseenmsgcount(String unseenmsgcount) {
		this.unseenmsgcount = unseenmsgcount;
	}
	public String getclass() {
		return sclass;
	}
	public void setclass(String sclass) {
		this.sclass = sclass;
	}
	private String sclass;
    public String getschool() {
		return school;
	}
	public void setschool(String school) {
		this.school = school;
	}
	private String school;
	public byte[]  getimage() {
		return simage;
	}
	public void setimage(byte[] simage) {
		this.simage = simage;
	}
	@Override
	public String toString() {
		// Only name and PRN are used, on separate lines; for example name "A" and PRN "7" give
		// "A\n7".
		return sname + "\n" +sprn ;
	}
    
}
