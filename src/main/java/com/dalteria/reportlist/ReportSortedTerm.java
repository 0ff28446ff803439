package com.dalteria.reportlist;

import com.dalteria.report.ReportTerm;

/**
 * This class will add the number to a query term
 */
public class ReportSortedTerm extends ReportTerm {
	private static final long serialVersionUID = 1L;

	public static int sortFlag = 0;
	
	private int number ;
	
	public ReportSortedTerm(String term,int count,int number) {
		super(term, count);
		setNumber(number);
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	public int getNumber() {
		return number;
	}
}
