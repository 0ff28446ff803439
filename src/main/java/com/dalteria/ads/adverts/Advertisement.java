/*
 * Holds one advertisement's data as a plain mutable bean that AdvertisementManager and
 * SBApiManager read to decide activation and to build index requests. Every setter stores its
 * argument as given except setKeywords and setDescription, which cap text at 255 characters, and
 * no setter rejects null.
 */
package com.dalteria.ads.adverts;

public class Advertisement
{
  public static final String AD_TYPE_TEXT = "TEXT";
  public static final String AD_TYPE_GRAPHIC = "GRAPHIC";
  
  public static final String AD_CATEGORY_ACTIVE = "active";
  public static final String AD_CATEGORY_INACTIVE = "inactive";

  public static final String KEYWORDS_FIELD_TYPE_STRING = "STRING";
  public static final String KEYWORDS_FIELD_TYPE_URL = "URL";
  public static boolean guard;
  
  private long uid;
  private String title;
  /**
   * indexAdvertisement calls equals on this value to decide whether to send imageUrl, so it must
   * be non-null before an ad is indexed.
   */
  private String type;
  private String status;
  private String url;
  /**
   * indexAdvertisement calls equals on this value to choose between sending the keywords inline
   * and sending keywordsUrl, so it must be non-null before indexing.
   */
  private String keywordsFieldType;
  private String keywords;
  private String keywordsUrl;
  /**
   * Milliseconds since the epoch; activate compares it with System.currentTimeMillis() and refuses
   * an ad whose value is already past, and the index request formats it as a date.
   */
  private long expiryDate;
  /**
   * activate refuses an ad only when this is exactly zero, so any other value, negative ones
   * included, passes the check.
   */
  private int expiryCount;
  /**
   * Sent to the index as a one-character string through String.valueOf.
   */
  private char priority;
  private String description;
  private String imageUrl;
  
  public Advertisement()
  {
  }
  
  public long getUid()
  {
    return uid;
  }
  
  public void setUid( long uid )
  {
    this.uid = uid;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public void setTitle( String title )
  {
    this.title = title;
  }
  
  public String getType()
  {
    return type;
  }
  
  public void setType( String type )
  {
    this.type = type;
  }
  
  public String getUrl()
  {
    return url;
  }
  
  public void setUrl( String url )
  {
    this.url = url;
  }

  public String getStatus()
  {
    return status;
  }
  
  public void setStatus( String status )
  {
    this.status = status;
  }
  
  public String getKeywordsFieldType()
  {
    return keywordsFieldType;
  }
  
  public void setKeywordsFieldType( String keywordsFieldType )
  {
    this.keywordsFieldType = keywordsFieldType;
  }
  
  public String getKeywords()
  {
    return keywords;
  }
  
  public void setKeywords( String keywords )
  {
    //truncate to at most 255 chars
    if( keywords != null && keywords.length() > 255 )
    {
      // substring(0, 255) keeps indices 0 to 254, so a 300-character value is stored as its first
      // 255 characters, while a value of 255 or fewer characters, or null, is stored unchanged.
      this.keywords = keywords.substring( 0, 255 );
    }
    else
    {
      this.keywords = keywords;
    }
  }
  
  public String getKeywordsUrl()
  {
    return keywordsUrl;
  }
  
  public void setKeywordsUrl( String keywordsUrl )
  {
    this.keywordsUrl = keywordsUrl;
  }
  
  public long getExpiryDate()
  {
    return expiryDate;
  }
  
  public void setExpiryDate( long expiryDate )
  {
    this.expiryDate = expiryDate;
  }
  
  public int getExpiryCount()
  {
    return expiryCount;
  }
  
  public void setExpiryCount( int expiryCount )
  {
    this.expiryCount = expiryCount;
  }
  
  public char getPriority()
  {
    return priority;
  }
  
  public void setPriority( char priority )
  {
    this.priority = priority;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription( String description )
  {
    
    //truncate to at most 255 chars
    if( description != null && description.length() > 255 )
    {
        // Same rule as setKeywords: a 256-character description loses only its last character.
        this.description = description.substring( 0, 255 );
    }
    else
    {
    this.description = description;
    }
  }
  
  public String getImageUrl()
  {
    return imageUrl;
  }
  
  public void setImageUrl( String imageUrl )
  {
    this.imageUrl = imageUrl;
  }
}
