package com.dalteria.reportlist;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.report.ReportTerm;
import com.dalteria.report.ReportView;

import java.text.Collator;
import java.util.ArrayList;

/**
 * This class will have several methods to sort query values.
 * 
 */
public class ReportUtil {
    /**
     * This method will sort query values based on categiros and values.
     *
     * @param lst
     * @param columnHeading
     * @param order
     * @param category
     * @return : ArrayList
     */
    public static ArrayList sortValues(ArrayList lst, String columnHeading, String order, String category) {
        
    	boolean fwd = order.equals(ascendingOrder());
        
        for (int i = 0; i < lst.size(); i++) {
            for (int j = i + 1; j < lst.size(); j++) {
                Object objI = lst.get(i);
                Object objJ = lst.get(j);
                
                // compared the two objects
                int result = compareRows(objI, objJ, columnHeading, category);
                
                boolean swap = ((result > 0 && fwd == true) || (result < 0 && fwd == false));
                if (swap) {
                    lst.set(i, objJ);
                    lst.set(j, objI);
                }
            }
        }
        return lst;
    }

    public static ArrayList sortQueryValues(ArrayList lst, String columnHeading, String order, String category) {
        sortValues(lst, termColumn(), ascendingOrder(), termColumn());

        // add a number column
        ArrayList withNumber = new ArrayList();

        for (int i = 0; i < lst.size(); i++) {
            ReportTerm term = (ReportTerm) lst.get(i);
            ReportSortedTerm newTerm = new ReportSortedTerm(term.getTerm(), term.getCount(), i + 1);
            withNumber.add(newTerm);

        }
        
        // do sorting
        ArrayList sorted = sortValues(withNumber, columnHeading, order, category);
        if (CollectionView.reportFlag != 0) {
            ReportSortedTerm.sortFlag++;
        }
        return sorted;
    }

    /**
     * This method will compare denotes that first argument is less than the second argument.
     * A positive integer will be returned if the first argument is greater than the second argument
     * and zero denotes the both arguments are equal
     *
     * @param objI
     * @param objJ
     * @param attr
     * @param category
     * @return int
     */
    private static int compareRows(Object objI, Object objJ, String attr, String category) {
        // extract values
        Object valI = extractValue(objI, attr, category);
        Object valJ = extractValue(objJ, attr, category);

        // compare those values
        return compareValues(valI, valJ);
    }

    /**
     * This method will extract the value to sort on.
     *
     * @param obj
     * @param attr
     * @param category
     * @return Object : value of the given column
     */
    private static Object extractValue(Object obj, String attr, String category) {
        boolean reportCat = category.equals("");
        if (reportCat) {
            ReportView rv = (ReportView) obj;
            if (attr == null || attr.equals(collectionNameColumn())) {
                return rv.getCollectionName();
            } else if (attr.equals(weeklyQueriesColumn())) {
                return new Integer(rv.getQueriesPerWeek());
            }else if (attr.equals(dailyQueriesLongColumn())) {
                return new Long(rv.getQueriesPerDay());
            }else if (attr.equals(dailyQueriesColumn())) {
                return new Integer(rv.getQueriesPerDay());
            }
            return rv.getCollectionName();
        } else if (category.equals(sortedTermCategory())) {
            ReportSortedTerm sortTerm = (ReportSortedTerm) obj;
            if (attr == null || attr.equals(numberColumn())) {
                return new Integer(sortTerm.getNumber());
            } else if (attr.equals(termColumn())) {
                return sortTerm.getTerm();
            }else if (attr.equals(countColumn())) {
                return new Integer(sortTerm.getCount());
            }
            return sortTerm.getTerm();
        } else {
            ReportTerm term = (ReportTerm) obj;
            return term.getTerm();
        }
    }

    /**
     * This method denotes that first argument is less than the second argument.
     * A positive integer will be returned if the first argument is greater than the second argument
     * and zero denotes the both arguments are equal
     *
     * @param objI
     * @param objJ
     * @return int
     */
    public static int compareValues(Object objI, Object objJ) {
        // compare nulls
        if (objI == null) {
            return objJ == null ? 0 : 1;
        } else if (objJ == null) {
            return -1;
        }

        // If object is an instance of String, do a comparison
        if (objI instanceof String) {
            return Collator.getInstance().compare(objI, objJ);
            /**
             * If object is an instance of Comparable, do a compare
             */
        } else if (objI instanceof Comparable) {
            return ((Comparable) objI).compareTo(objJ);
            /**
             * in any other case they are equal
             */
        } else {
            return 0;
        }
    }

    private final static String[] $strings = new String[9];
    // decodes the column, order and category keys
    static {
        String s = "";
        int i = -1;
        int j = 0;
        while (true) {
            int previ = i;
            char[] ac = s.toCharArray();
            int k = ac.length;
            for (int l = 0; l < k; l++) {
                int i1;
                switch (l % 5) {
                case 0:
                    i1 = 125;
                    break;
                case 1:
                    i1 = 46;
                    break;
                case 2:
                    i1 = 72;
                    break;
                case 3:
                    i1 = 49;
                    break;
                default:
                    i1 = 80;
                    break;
                }
                ac[l] ^= i1;
            }
            String s1 = (new String(ac)).intern();
            switch (previ) {
            case 0:
                $strings[j++] = s1;
                s = "";
                i = 1;
                continue;
            case 1:
                $strings[j++] = s1;
                s = "";
                i = 2;
                continue;
            case 2:
                $strings[j++] = s1;
                s = "";
                i = 3;
                continue;
            case 3:
                $strings[j++] = s1;
                s = "";
                i = 4;
                continue;
            case 4:
                $strings[j++] = s1;
                s = "";
                i = 5;
                continue;
            case 5:
                $strings[j++] = s1;
                s = "";
                i = 6;
                continue;
            case 6:
                $strings[j++] = s1;
                s = "";
                i = 7;
                continue;
            case 7:
                $strings[j++] = s1;
                break;
            default:
                $strings[j++] = s1;
                s = "";
                i = 0;
                continue;
            }
            break;
        }
    }

    private static String ascendingOrder() {
        return $strings[0];
    }

    private static String termColumn() {
        return $strings[1];
    }

    private static String weeklyQueriesColumn() {
        return $strings[2];
    }
    private static String countColumn() {
        return $strings[3];
    }
    
    private static String dailyQueriesColumn() {
        return $strings[4];
    }
    
    private static String dailyQueriesLongColumn() {
        return $strings[5];
    }

    private static String sortedTermCategory() {
        return $strings[6];
    }

    private static String collectionNameColumn() {
        return $strings[7];
    }

    private static String numberColumn() {
        return $strings[8];
    }
}
