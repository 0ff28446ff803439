/*
 * Drives an advertisement's lifecycle by pairing each change in the remote index, made through
 * SBApiManager, with a matching change to the active flag through AdvertisementDAO. In both
 * activate and deactivate the remote call comes first, so when it throws ApplicationException the
 * stored flag stays as it was. deactivateExpiredAds loads the expired but still active ads and
 * runs deactivate on each, logging a failure instead of rethrowing it. Log and error texts come
 * from the strings table, decoded once when the class loads.
 */
package com.dalteria.ads.adverts;

import com.dalteria.ApplicationException;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class AdvertisementManager
{
  //encoded message texts, decoded once at class load
  private static final String[] strings = {
    decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" )
  };

  private static final Logger log = Logger .getLogger( AdvertisementManager.class );
  /**
   * Created eagerly during class initialisation; the private constructor leaves getInstance as the
   * only way to reach it.
   */
  private static final AdvertisementManager instance = new AdvertisementManager();
  
  public static AdvertisementManager getInstance()
  {
    return instance;
  }

  private AdvertisementManager()
  {
  }

  //reverses the xor encoding of the message texts
  private static String decode( String encoded )
  {
    char[] chars = encoded.toCharArray();
    for( int i = 0; i < chars.length; i++ )
    {
      int mask;
      // The mask depends only on the index modulo 5, so characters 0, 5 and 10 share one mask and
      // the five masks repeat along the string.
      switch( i % 5 )
      {
        case 0:
          mask = 104;
          break;
        case 1:
          mask = 55;
          break;
        case 2:
          mask = 80;
          break;
        case 3:
          mask = 29;
          break;
        default:
          mask = 26;
          break;
      }
      chars[i] = (char)( chars[i] ^ mask );
    }
    // intern returns the pooled instance, so equal decoded texts share one String object.
    return new String( chars ).intern();
  }
  
  /**
   * Needs a non-null advertisement; for example an ad expiring tomorrow with count 3 is indexed
   * and then flagged active, while one with count 0 is rejected whatever its date.
   */
  public void activate( Advertisement advertisement ) throws ApplicationException
  {
    log.debug( strings[0] + advertisement.getTitle() );

    //insert into dalteria and set active.
      //0. Check dates and count
      if( ! ( ( advertisement.getExpiryDate() < System.currentTimeMillis() ) || ( advertisement.getExpiryCount() == 0 ) ) )
      {
        //1. index the ad
        SBApiManager.getInstance().indexAdvertisement( advertisement );
        
        //2. set active
        AdvertisementDAO.getInstance().setActive( advertisement.getUid(), true );
      }
      else
      {
        // Reached when the expiry date is before now or the count is zero; nothing has been
        // indexed or stored at this point.
        throw new ApplicationException( strings[1], null );
      }
  }
  
  /**
   * Takes only the id; the remote removal runs first, so if it throws, the ad keeps its active
   * flag in the database.
   */
  public void deactivate( long uid ) throws ApplicationException
  {

    log.debug( strings[2] + uid );
    
    //1. remove from dalteria by id   
    SBApiManager.getInstance().removeAdvertisement( Long.toString( uid ) );
    
    //2. set active = false    
    AdvertisementDAO.getInstance().setActive( uid, false );
  }
  
  public boolean adsExist()
  {
    int advertCount = AdvertisementDAO.getInstance().getActiveAds();
    // Only a positive count reports ads; zero or a negative return reads as no ads.
    return advertCount > 0;
  }

  /**
   * Only ApplicationException is caught, so an unchecked exception from the DAO or from the loop
   * still reaches the caller, and ads deactivated before a failure stay deactivated.
   */
  public void deactivateExpiredAds()
  {
    log.debug( strings[4] );
      //get expired but active from the db
        try
        {
          List<Advertisement> advertisements = AdvertisementDAO.getInstance().loadExpiredButActive();
          log.debug( advertisements.size() + strings[5] );
          for( Iterator<Advertisement> i = advertisements.iterator(); i.hasNext(); )
          {
            Advertisement ad = i.next();
    
            //deactivate them; the first failure stops the run
            deactivate( ad.getUid() );
          }
        }
        catch( ApplicationException ae )
        {
          log.error( strings[3], ae );
        }
  }
}
