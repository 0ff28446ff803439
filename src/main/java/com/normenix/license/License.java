package com.normenix.license;

import java.io.InputStream;

/**
 * Holds the stream the license manager reads the license from.
 */
public class License {

  /**
   * Must be set before a LicenseManagerImpl is made; loadLicense throws LicenseNotFoundException
   * while it is null.
   */
  public static InputStream instream;

}//-- License
