/*
 * Holds the title, message and creation time of one communication as shown in a list row; the
 * adapter reads these through the getters.
 */
package com.example.myschool;

public class NotifyCommunicationListRow {
	private String ctitle;
    private String cmessage;
    private String cdatetime;
	   
	  
	  public NotifyCommunicationListRow(String ctitle, String cmessage,String cdatetime) {
	    
		this.ctitle = ctitle;
		this.cmessage = cmessage;
		this.cdatetime=cdatetime;
	  }
	  public String getctitle() {
	    return ctitle;
	  }
	  public void setctitle(String ctitle) {
	    this.ctitle = ctitle;
	  }
	  public String getcmessage() {
		return cmessage;
	  }
	  public void setcmessage(String cmessage) {
		this.cmessage = cmessage;
	  }
	  public String getcdatetime() {
	    return cdatetime;
	  }
	  public void setcdatetime(String cdatetime) {
	    this.cdatetime = cdatetime;
	  }
	  /**
	   * Joins the title and message with a newline and leaves out the time.
	   */
	  @Override
	  public String toString() {
	    return ctitle + "\n" + cmessage;
	  } 
}
