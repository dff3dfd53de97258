/*
 * Holds the five display values for one calendar list entry: name, time, id, date and type code,
 * each replaceable through its setter.
 */
package com.example.myschool.calendar;

public class EventListRow {

    private String eventname;
    private String eventtime;
    private Integer eventid;
    private String eventtype;
    private String eventdate;
    /**
     * Argument order is name, time, id, date, type, which differs from the field order, so callers
     * must pass the date before the type.
     */
    public EventListRow(String eventname, String eventtime, Integer eventid,String eventdate,String eventtype) {
        this.eventname = eventname;
        this.eventtime = eventtime;
        this.eventid = eventid;
        this.eventtype=eventtype;
        this.eventdate=eventdate;
    }
    public String geteventname() {
        return eventname;
    }
    public void seteventname(String eventname) {
        this.eventname = eventname;
    }
    public String geteventtime() {
    	return eventtime;
    }
    public void seteventtime(String eventtime) {
    	this.eventtime = eventtime;
    }			
    public Integer geteventid() {
    	return eventid;
    }
    public void seteventid(Integer eventid) {
    	this.eventid = eventid;
    }
    public String geteventdate() {
    	return eventdate;
    }
    public void seteventdate(String eventdate) {
    	this.eventdate = eventdate;
    }
    public String geteventtype() {
    	return eventtype;
    }
    public void seteventtype(String eventtype) {
    	this.eventtype = eventtype;
    }				
    @Override
    public String toString() {
        return eventname + "\n" +eventtime;
    }
}
