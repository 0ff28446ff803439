package com.normenix.license;

import com.normenix.util.ByteHex;
import com.normenix.util.LicenseReader;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The license manager that reads the license from <code>License.instream</code>
 * and verifies its signature with the maker's public key.
 */
public class LicenseManagerImpl extends LicenseManager {
  /**
   * Status codes answered by checkLicense.
   */
  private static final int VALID = 100;
  private static final int INVALID = 101;
  private static final int EXPIRED = 102;

  /**
   * Names of the license features read here.
   */
  private static final String SIGNATURE = "signature";
  private static final String EXPIRY = "expiry";
  private static final String DATE_FORMAT = "yyyy-MM-dd";

  /**
   * The public key as a hex string. No key is shipped, so no license verifies.
   */
  private static final String publicKey = "";

  /**
   * Feature names in the order the license lists them, and their values.
   */
  private List names = new ArrayList();
  private Properties features = new Properties();

  /**
   * Loads the license.
   * @throws LicenseNotFoundException if no license can be read.
   */
  LicenseManagerImpl() throws LicenseNotFoundException {
    loadLicense();
  }//-- constructor

  public void loadLicense() throws LicenseNotFoundException {
    if (License.instream == null)
      throw new LicenseNotFoundException();
    // Reads into fresh locals and assigns both only after success, so a failed reload keeps the
    // previous names and features.
    final List list = new ArrayList();
    final Properties properties = new Properties();
    try {
      new LicenseReader(License.instream).read(list, properties);
    } catch (Exception e) {
      // Any read error, not only a missing stream, is reported as LicenseNotFoundException.
      throw new LicenseNotFoundException();
    }
    names = list;
    features = properties;
  }//-- loadLicense

  /**
   * Verifies the signature over the values of the other features.
   */
  public boolean isValid() throws GeneralSecurityException {
    final String signature = features.getProperty(SIGNATURE);
    if (signature == null)
      return false;
    final StringBuffer data = new StringBuffer();
    // The signed data is the other features' values concatenated in listed order with no
    // separator; a name without a value adds nothing.
    for (Iterator it = names.iterator(); it.hasNext();) {
      final String name = (String) it.next();
      if (!name.equals(SIGNATURE))
        data.append(features.getProperty(name, ""));
    }
    return SignatureUtil.verify(data.toString(), ByteHex.convert(signature),
        ByteHex.convert(publicKey));
  }//-- isValid

  public int checkLicense(boolean extended) {
    try {
      if (!isValid())
        return INVALID;
    } catch (Exception e) {
      // a missing key or a malformed signature refuses the license
      return INVALID;
    }
    // The expiry date parses to local midnight at the start of that day, so the license expires as
    // that day begins. Twelve hours after that midnight gives -1 day (EXPIRED), and twelve hours
    // before it gives 0 (VALID).
    return daysLeft() < 0 ? EXPIRED : VALID;
  }//-- checkLicense

  public int daysLeft() {
    final long left = getSubscriptionExpiry().getTime() - System.currentTimeMillis();
    // floorDiv rounds down, so any part of a day past expiry counts as -1, where plain division
    // would give 0.
    return (int) Math.floorDiv(left, 24L * 60 * 60 * 1000);
  }//-- daysLeft

  public String getSignature() {
    // Blank rather than null when the license has no signature.
    return features.getProperty(SIGNATURE, "");
  }//-- getSignature

  /**
   * Returns the expiry date; without a readable one the license counts as expired.
   */
  public Date getSubscriptionExpiry() {
    final String expiry = features.getProperty(EXPIRY);
    if (expiry != null) {
      try {
        // The format is lenient, so an out-of-range month or day rolls over instead of failing.
        // Text after the date is ignored.
        return new SimpleDateFormat(DATE_FORMAT).parse(expiry);
      } catch (ParseException e) {
      }
    }
    // The epoch start lies far in the past, so daysLeft is negative and a verified license answers
    // EXPIRED.
    return new Date(0);
  }//-- getSubscriptionExpiry

  public String getFeature(String featureName) {
    return features.getProperty(featureName);
  }//-- getFeature

}//-- LicenseManagerImpl
