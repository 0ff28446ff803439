/*
 * Pairs a term with a count and orders terms by count, highest first, for sorting. The static
 * bypass flag is shared with DBReportEngine and changes behaviour in both classes.
 */
package com.dalteria.report;

import java.io.Serializable;

public class ReportTerm implements Comparable,Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	private String term;
	private int count;


	/**
	 * This is static and public, so a single value is seen by every instance and by
	 * DBReportEngine.
	 */
	public static boolean bypass;
	public ReportTerm(String term, int count)
	{
		this.term = term;
		this.count = count;
	}
	
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public void addCount()
	{
		this.count = this.count + 1;
	}
	@Override
	public int compareTo(Object o1)
	{
		int returnValue = 0;
		ReportTerm other = (ReportTerm)o1;
		if(this.count  > other.count && !bypass)
		{
			returnValue = -1;
		}
		else if(this.count  == other.count && !bypass)
		{
			returnValue = 0;
		}
		else if(this.count  < other.count)
		{
			returnValue = 1;
		}
		
		return returnValue;
	}
	
	
	
}
