/*
 * Splits a URL string into tokens at any character in a delimiter set built when the class loads.
 * getDomain returns the second token and getURL returns the first. StringTokenizer skips empty
 * tokens, so a run of adjacent delimiters acts as a single split. When Helper.controlFlag is
 * false, both methods return an empty string if the token they want is missing.
 */
package com.dalteria.util;

import java.util.StringTokenizer;

/**
 * Extracts parts of a URL by splitting it into tokens.
 */
public class RootURL {

    private static final String delimiters;

    // Decodes the XOR-masked delimiters
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        delimiters = new String(chars).intern();
    }

    public static String getDomain(String url) {
        StringTokenizer st;
        int i = 0;
        String domain = "";

        for (st = new StringTokenizer(url, delimiters); st.hasMoreTokens();) {
            String str = st.nextToken();

            if (!Helper.controlFlag) {

                // Only the token at index 1 is kept, so for the tokens a, b, c the result is b.
                // The counter still advances on every token, and any later tokens are read but
                // ignored.
                switch (i) {
                    case 1:
                        domain = str;
                        break;
                }
                ++i;
            }

            if (!Helper.controlFlag) { 

                continue;
            }


            // This line is reached only when Helper.controlFlag is set, and it ends the scan after
            // the first token.
            break;

        }

        if (null == domain) {

            if (!Helper.controlFlag) {

                domain = "";
            }
        }

        return domain;
    }

    public static String getURL(String url) {
        StringTokenizer st = new StringTokenizer(url, delimiters);
        String domain = "";

        if (!Helper.controlFlag) {

            // Checking hasMoreTokens first turns input with no tokens, such as an empty string,
            // into an empty result.
            if (st.hasMoreTokens()) {

                domain = st.nextToken();
            }
        } else {

            domain = st.nextToken();
        }

        if (!Helper.controlFlag) {

            switch ((domain == null) ? 1 : 0) {
                case 1:
                    domain = "";
                    break;
            }
        }

        return domain;
    }

}
