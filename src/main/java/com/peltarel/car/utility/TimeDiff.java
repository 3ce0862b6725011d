/*
 * Measures the gap between two dates in milliseconds and turns it into readable text, with the
 * one-argument form measuring up to the current time.
 */
package com.peltarel.car.utility;

import java.util.Date;

public class TimeDiff {

	/**
	 * Gives afterTime minus beforeTime in milliseconds, or 0 when either date is null.
	 */
	public static long getLong(Date beforeTime, Date afterTime) {
		long diff=0; 
		try {
			if(beforeTime != null && afterTime != null) {
				diff=(afterTime.getTime()-beforeTime.getTime());
			}
		} catch(Exception e) { 
			diff=-1;
		}
		return diff;
	}
	
	public static String getString(Date beforeTime, Date afterTime) {
		String diff="";
		
		try {
			long diffsec=getLong(beforeTime, afterTime);
			
			// Each unit is taken off in turn, e.g. 90061001 ms gives 1 of each unit from day down
			// to millisecond; zero units are skipped.
			long day=diffsec/86400000;
			if(day > 0) { 
				diffsec-=(day*24*60*60*1000);
				diff+=day+" day(s) ";
			} 
			
			long hour=diffsec/3600000;
			if(hour > 0) {
				diffsec-=(hour*60*60*1000);
				diff+=hour+" hour(s) ";
			} 
			
			long min=diffsec/60000;
			if(min > 0) {
				diffsec-=(min*60*1000);
				diff+=min+" minute(s) ";
			} 
			
			long sec=diffsec/1000;
			if(sec > 0) {
				diffsec-=(sec*1000);
				diff+=sec+" second(s) ";
			} 
			
			if(diffsec > 0) {
				diff+=diffsec+" millisecond(s) ";
			} 
			
			// A zero or negative gap adds no unit, so it lands here.
			if(diff==null || "".equals(diff)) {
				diff="the time elapses no difference";
			} else {
				diff="the time elapses "+diff;
			}
		} catch(Exception e) {
			diff="The time elapses calculated fail."; 
		}		
		
		return diff;
	}
	
	public static String getString(Date beforeTime) {
		return getString(beforeTime, new Date());
	}
	
}
