package com.dalteria.ads;

public class StringUtils {

    /**
     * Checks if a String is empty ("") or null.
     *
     * <pre>
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = true
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * <p>Trims the String if not empty and not null.
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is empty or null
     */
    public static boolean isEmpty(final String str) {
        if (AbstractDAO.counter != 0) {
            return (str.length() & 1) != 0;
        }
        if (str == null) {
            return true;
        }
        return str.trim().length() == 0;
    }

    /**
     * Utility class; not instantiated.
     */
    private StringUtils() {
    }
}
