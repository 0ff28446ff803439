package com.normenix.license;

import java.security.GeneralSecurityException;
import java.util.Date;

/**
 * The LicenseManager is a monostate (singleton) and defines properties and 
 * behaviours of a software licensing management.
 */
public abstract class LicenseManager {
	/**
	 * A singleton instance of license manager.
   */
	private static LicenseManager instance = null;

	/**
	 * It is a singleton constructor and returns a unique instance of 
	 * <code>LicenseManager</code>.
	 * @return a unique instance of license manager.
	 * @throws LicenseNotFoundException if the license manager cannot be 
	 * created because no license is found.
	 */
  public static final LicenseManager getInstance()
    throws LicenseNotFoundException {
  	// when bypassed, the current instance is returned as it is (possibly null)
  	if (LicenseNotFoundException.bypassed)
  		return instance;

		if (instance == null) {
			instance = new LicenseManagerImpl();
		}
  	return instance;

  }//-- getInstance

  /**
   * check whether license file is valid or not.
   * @return true if license is valid and false if invalid.
   */
  public abstract boolean isValid() throws GeneralSecurityException;

  /**
   * Checks the state of the license.
   * @param extended an option flag for the check.
   * @return a status code of the check.
   */
  public abstract int checkLicense(boolean extended);

  /**
   * returns the number of days left before the license is expired.
   * @return a positive integer representing the number of days left before 
   * expiration. If negative then the license has expired.
   */
  public abstract int daysLeft();

  /**
	 * Returns a <code>String</code> object containing the license signature used 
	 * for licensing.  
	 */
	public abstract String getSignature();
  
  /**
   * Returns the subscription expiration date or the subscriber's expiration
   * date. 
   */
	public abstract Date getSubscriptionExpiry();

	/** 
	 * Returns a feature value associated with the given feature name.
	 * @param featureName the name of a feature.
	 * @return Feature's value if featureName belongs to one of the features in 
	 * the license file. 
	 */
	public abstract String getFeature(String featureName);

  /**
   * Loads license into this instance of license manager.
   */
  public abstract void loadLicense() throws LicenseNotFoundException;

}//-- LicenseManager
