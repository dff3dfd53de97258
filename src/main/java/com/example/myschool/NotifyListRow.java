/*
 * Holds one notification's title, description, status, type and relative-time text as mutable
 * strings. The constructor sets all five together, and each one is then read or replaced through
 * its own getter and setter. The description's accessors are named getNdesc and setNdesc rather
 * than after the field.
 */
package com.example.myschool;

public class NotifyListRow {

	private String ntitle;  
	private String ndescription;
	private String nstatus;
	private String ntype;
	private String nrelativetime;
	
	public NotifyListRow(String ntitle, String ndescription, String nstatus, String ntype, String nrelativetime) {
		super();
		this.ntitle = ntitle;
		this.ndescription = ndescription;
		this.nstatus = nstatus;
		this.ntype = ntype;
		this.nrelativetime = nrelativetime;
	}

	public String getNtitle() {
		return ntitle;
	}

	public void setNtitle(String ntitle) {
		this.ntitle = ntitle;
	}

	public String getNdesc() {
		return ndescription;
	}

	public void setNdesc(String ndescription) {
		this.ndescription = ndescription;
	}

	public String getNstatus() {
		return nstatus;
	}

	public void setNstatus(String nstatus) {
		this.nstatus = nstatus;
	}

	public String getNtype() {
		return ntype;
	}

	public void setNtype(String ntype) {
		this.ntype = ntype;
	}
	public String getNrelativetime() {
		return nrelativetime;
	}

	public void setNrelativetime(String nrelativetime) {
		this.nrelativetime = nrelativetime;
	}

	@Override
	public String toString() {
		// Only the title and the description go into this text, one per line, so the status, type
		// and time never appear in a string built from toString.
		return ntitle + "\n" + ndescription;
	}
	
	
}
