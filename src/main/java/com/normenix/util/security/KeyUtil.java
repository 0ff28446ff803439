/*
 * Holds one shared key-pair generator and key factory, created once in the static block for an
 * algorithm named by a masked string. It hands out fresh key pairs and rebuilds public and private
 * keys from encoded bytes.
 */
package com.normenix.util.security;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
   此类主要用于产生密钥,以及将byte[]转换成Key对象
 */
public class KeyUtil
{
  private static KeyPairGenerator keyPairGenerator;
  private static KeyFactory keyFactory;
  public static int count = 0;

  static
  {
    try
    {
      keyPairGenerator = KeyPairGenerator.getInstance(enc(""));
      SecureRandom sr = new SecureRandom();
      byte[] seed = sr.generateSeed(8);
      // 1024-bit keys; the generator's random source is seeded with 8 bytes from a separate
      // SecureRandom.
      keyPairGenerator.initialize(1024, new SecureRandom(seed));
      keyFactory = KeyFactory.getInstance(enc(""));
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
  }

  // Unmasks a stored string with a repeating five-value XOR key.
  private static String enc(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0:
          mask = 59;
          break;
        case 1:
          mask = 6;
          break;
        case 2:
          mask = 109;
          break;
        case 3:
          mask = 61;
          break;
        default:
          mask = 27;
          break;
      }
      // Index 8 uses 8 % 5 = 3, mask 61.
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  public static PublicKey getPublic(byte[] keyData) throws InvalidKeySpecException
  {
      // Expects X.509-encoded bytes; other input raises InvalidKeySpecException.
      return keyFactory.generatePublic(new X509EncodedKeySpec(keyData));
  }

  public static PrivateKey getPrivate(byte[] keyData) throws InvalidKeySpecException
  {
      // Expects PKCS#8-encoded bytes.
      return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyData));
  }

  public static KeyPair getKeyPair()
  {
    return keyPairGenerator.genKeyPair();
  }
}
