package com.dalteria.search;

/**
 * Holds the search side's state flag (ClusterController toggles it).
 */
public class SearchServlet {

	/**
	 * One static value shared by every thread; false until something sets it.
	 */
	public static boolean stateFlag;
}
