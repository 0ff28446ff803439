package com.normenix.license;

import com.normenix.util.ByteHex;
import com.normenix.util.security.KeyUtil;

import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * A signature generator class that digitally signs any kinds of input.
 * 
 * SignatureUtil provides a generic utility for digital signatures. 
 */
public class SignatureUtil {
  /**
   * Name of the signature algorithm.
   */
  private static final String algorithm;

  // decodes the algorithm name when the class is loaded
  static {
    final char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 114;
          break;
        case 1:
          key = 29;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    algorithm = new String(chars).intern();
  }

  /**
   * A private constructor.
   */
  private SignatureUtil() {
  }//-- constructor

  /**
   * Signs the input document and returns the signature in hex string. 
   * @param input the string need to be digitally signed
   * @param key<code> the byte array format of the signing key.</code>
   * @return the digital signature as a hex string if signing is 
   * successful. 
   * @throws GeneralSecurityException if cryptographic exception occurs.
   */
  public static String sign(final String input, final byte[] key)
    throws GeneralSecurityException {

    // initialize the signature with the private key
    final Signature signature = Signature.getInstance(algorithm);
    signature.initSign(KeyUtil.getPrivate(key));
    signature.update(input.getBytes());
    return ByteHex.convert(signature.sign());
  }//-- sign 

  /**
   * Verifies the input document and returns true if the signature is valid.
   * @param input the original string which was signed.
   * @param digitalSignature the digital signature of the originial string.
   * @param key<code> the public key in byte array format.</code>
   * @return <code>true</code> if the verification is successful; 
   * <code>false</code> otherwise.
   * @throws GeneralSecurityException if cryptographic exception occurs.
   */
  public static boolean verify(final String input,
      final byte[] digitalSignature, final byte[] key)
    throws GeneralSecurityException {

    final Signature signature = Signature.getInstance(algorithm);
    signature.initVerify(KeyUtil.getPublic(key));
    signature.update(input.getBytes());
    return signature.verify(digitalSignature);
  }//-- verify 

}//-- SignatureUtil
