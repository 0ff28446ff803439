/*
 * Maps a column key to one field of a ReportOrder and returns that field's string, by comparing
 * the key against entries of a static string table. The table is built once in the static
 * initializer, so every call to getOrderValueByKey reads a fixed array. While ReportOrder.flag is
 * set, no comparison runs.
 */
package com.dalteria.ads.stats;

public class ReportControl
{
    public ReportControl()
    {
    }

    /**
     * The checks run in a fixed order and the first table entry that equals the key wins. With the
     * flag clear, a null key or a key that matches no entry falls back to the order's title.
     */
    public static String getOrderValueByKey(String p_sKey, ReportOrder p_oOrder)
    {
        // While the shared flag is set the key itself is returned
        if(ReportOrder.flag)
            return p_sKey;
        // The null test comes first so that equals is never called on a null key.
        if(p_sKey == null || p_sKey.equals(strings[0]))
            return p_oOrder.getTitle();
        if(p_sKey.equals(strings[9]))
            return p_oOrder.getKeywords();
        if(p_sKey.equals(strings[7]))
            return p_oOrder.getIp();
        if(p_sKey.equals(strings[10]))
            return p_oOrder.getReferrer();
        if(p_sKey.equals(strings[4]))
            return p_oOrder.getClicks();
        if(p_sKey.equals(strings[8]))
            return p_oOrder.getImpressions();
        if(p_sKey.equals(strings[2]))
            return p_oOrder.getCTR();
        if(p_sKey.equals(strings[3]))
            return p_oOrder.getCountry();
        if(p_sKey.equals(strings[1]))
            return p_oOrder.getRegion();
        if(p_sKey.equals(strings[12]))
            return p_oOrder.getCity();
        if(p_sKey.equals(strings[11]))
            return p_oOrder.getAreaCode();
        if(p_sKey.equals(strings[5]))
            return p_oOrder.getMetroCode();
        if(p_sKey.equals(strings[5]))
            return p_oOrder.getMetroCode();
        if(p_sKey.equals(strings[6]))
            return p_oOrder.getZipCode();
        return p_oOrder.getTitle();
    }

    /**
     * Thirteen entries, addressed by the fixed indexes compared above; the static block is the
     * only code that fills them.
     */
    private static final String strings[];

    static 
    {
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String as[] = new String[13];
        // Each entry is XOR-decoded with a rotating five-value key
        for(int index = 0; index < encoded.length; index++)
        {
            // Each character is XORed with a value picked by its position modulo 5. Positions 0, 5
            // and 10 share one value, positions 1, 6 and 11 share the next, and so on.
            char chars[] = encoded[index].toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int key;
                switch(i % 5)
                {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 39;
                    break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            as[index] = (new String(chars)).intern();
        }
        strings = as;
    }
}
