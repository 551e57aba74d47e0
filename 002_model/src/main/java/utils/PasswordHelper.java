/*
 * Turns a string into AES ciphertext written as lowercase hex and back again, using one static key
 * for both directions so that decryptPassword undoes encryptPassword. UserId runs each stored
 * password through these when writing and reading ids.dat.
 */
package utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains password encyption utility methods
 */
public class PasswordHelper
{
   // 128-bit encryption key
   private static byte[] desKeyMaterial = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


   public static String encryptPassword(String password)
   {
      byte cipherText[] = null;

      try
      {
         // Create the key
         SecretKeySpec skeySpec = new SecretKeySpec(desKeyMaterial, "AES");

         // Wrap the data into a byte stream
         Cipher  cipher;
         cipher = Cipher.getInstance("AES"); 
         cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

         // Text bytes come from the platform default charset, and decryptPassword rebuilds the
         // string the same way, so both sides must run with matching charsets.
         cipherText = cipher.doFinal(password.getBytes());
      }
      catch (Exception e)
      {
      }

      return toHexStr(cipherText);
   }


   public static String decryptPassword(String cipherText)
   {
      byte   original[] = null;

      try
      {
         // Create the key
         SecretKeySpec skeySpec = new SecretKeySpec(desKeyMaterial, "AES");

         // Wrap the data into a byte stream
         Cipher  cipher;
         cipher = Cipher.getInstance("AES"); 
         cipher.init(Cipher.DECRYPT_MODE, skeySpec);

         original = cipher.doFinal(hexString2Bytes(cipherText));
      }
      catch (Exception e)
      {
      }

      String result = new String(original);
      return result;
   }

   private static String toHexStr(byte[] by)
   {
      StringBuffer sb = new StringBuffer(by.length * 2);
      for (int i = 0; i < by.length; i++)
      {
         // Pads single-digit values so every byte gives exactly two digits: 0x0A becomes "0a" and
         // 0xFF becomes "ff".
         if ((by[i] & 0xff) < 0x10)
            sb.append("0");
         sb.append(Long.toString(by[i] & 0xff, 16));
      }
      return sb.toString();
   }

   /**
    * Combines two ASCII hex digits into one byte: '3' decodes to 3 and shifts to 0x30, 'c' decodes
    * to 12, and the XOR gives 0x3c; a non-hex digit makes Byte.decode throw.
    */
   private static byte uniteBytes(byte src0, byte src1)
   {
      byte high = Byte.decode( new StringBuffer("0x").append(new String(new byte[] {src0})).toString()).byteValue();
       high = (byte)(high << 4);
      byte low = Byte.decode( new StringBuffer("0x").append(new String(new byte[] {src1})).toString()).byteValue();
      byte ret = (byte)(high ^ low);
      return ret;  
   }

   private static byte[] hexString2Bytes(String src) throws Exception
   {
      int length = src.length();
      // Empty or odd-length input is rejected because each output byte needs two hex digits; for
      // example "3cff" yields the two bytes 0x3c and 0xff.
      if(length==0 || length % 2 >0) 
         throw new Exception("password invalid");
      byte[] ret = new byte[length/2];
      byte[] tmp = src.getBytes();
      for(int i=0;i<length/2;i++)
      {
         ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
      }

      return ret;
   }
}
