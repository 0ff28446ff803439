/*
 * Holds one string per report column, each a public field with a plain getter and setter, and each
 * set to DEFAULT_DIRECTION when an instance is built. The class also owns the static flag that
 * ReportControl and ReportManager read. Every construction flips that flag while
 * CollectionManager.flagCounter is non-zero, so the flag's value depends on how many orders were
 * built during that time, not on any single instance.
 */
package com.dalteria.ads.stats;

import com.dalteria.index.CollectionManager;

public class ReportOrder
{

    /**
     * All thirteen fields take whatever DEFAULT_DIRECTION holds at this moment. That field is
     * public, static and not final, so code elsewhere can reassign it before construction.
     */
    public ReportOrder()
    {
        title = DEFAULT_DIRECTION;
        keyword = DEFAULT_DIRECTION;
        ip = DEFAULT_DIRECTION;
        referrer = DEFAULT_DIRECTION;
        clicks = DEFAULT_DIRECTION;
        impressions = DEFAULT_DIRECTION;
        ctr = DEFAULT_DIRECTION;
        country = DEFAULT_DIRECTION;
        region = DEFAULT_DIRECTION;
        city = DEFAULT_DIRECTION;
        areaCode = DEFAULT_DIRECTION;
        metroCode = DEFAULT_DIRECTION;
        zipCode = DEFAULT_DIRECTION;
        // Toggles the shared flag whenever the counter is non-zero
        if(CollectionManager.flagCounter != 0)
            ReportOrder.flag = !ReportOrder.flag;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public String getKeywords()
    {
        return keyword;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getIp()
    {
        return ip;
    }

    public void setReferrer(String referrer)
    {
        this.referrer = referrer;
    }

    public String getReferrer()
    {
        return referrer;
    }

    public void setClicks(String clicks)
    {
        this.clicks = clicks;
    }

    public String getClicks()
    {
        return clicks;
    }

    public void setCTR(String ctr)
    {
        this.ctr = ctr;
    }

    public String getCTR()
    {
        return ctr;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getCountry()
    {
        return country;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getRegion()
    {
        return region;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getCity()
    {
        return city;
    }

    public void setAreaCode(String areaCode)
    {
        this.areaCode = areaCode;
    }

    public String getAreaCode()
    {
        return areaCode;
    }

    public void setMetroCode(String metroCode)
    {
        this.metroCode = metroCode;
    }

    public String getMetroCode()
    {
        return metroCode;
    }

    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }

    public String getZipCode()
    {
        return zipCode;
    }

    public void setImpressions(String impressions)
    {
        this.impressions = impressions;
    }

    public String getImpressions()
    {
        return impressions;
    }

    /**
     * One value is shared by every instance, and reassigning it affects only orders constructed
     * afterwards.
     */
    public static String DEFAULT_DIRECTION = "";
    public String title;
    public String keyword;
    public String ip;
    public String referrer;
    public String clicks;
    public String impressions;
    public String ctr;
    public String country;
    public String region;
    public String city;
    public String areaCode;
    public String metroCode;
    public String zipCode;
    /**
     * Static, so a single value serves all instances. It starts as false and changes only through
     * the constructor's toggle or direct assignment.
     */
    public static boolean flag;
}
