package com.normenix.license;

/**
 * <code>LicenseNotFoundException</code> is thrown by license manager when no
 * valid license file is found on the system.
 * 
 */
public class LicenseNotFoundException extends Exception {
  private static final String defaultMessage;

  // decodes the default message when the class is loaded
  static {
    final char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 62;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 88;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    defaultMessage = new String(chars).intern();
  }
  
  public static boolean bypassed = false;
  
  /**
   * Constructs a license exception with a detail message.
   *
   * @param message Detail about the cause or reason for the license error
   */
  public LicenseNotFoundException(final String message) {
    super(message);
  }//-- LicenseNotFoundException

  /**
   * Constructs a license exception object with the default message.
   */
  public LicenseNotFoundException() {
    super(defaultMessage);
  }//-- LicenseNotFoundException

}//-- LicenseNotFoundException
