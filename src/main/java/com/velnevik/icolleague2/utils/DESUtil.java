/*
 * Encrypts and decrypts with the JCA "DES" cipher, using a key built from the bytes of a password
 * string. The String overloads wrap the byte-array ones: encrypt produces ciphertext bytes and
 * then Base64-encodes them; decrypt Base64-decodes, decrypts and reads the result as UTF-8. Both
 * directions build the key the same way, so decryption only succeeds with the password used to
 * encrypt. main runs one round trip and prints the encoded and decoded text.
 */
package com.velnevik.icolleague2.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    public static void main(String args[]){  
        //待加密内容  
        String str = "admin";  
        //密码，至少8个字节  
        String password = "PASSWORD_PLACEHOLDER";  
        byte[] result = null;
		try {
			// UTF-8 is requested explicitly here, while the String encrypt overload uses the
			// platform default charset.
			result = DESUtil.encrypt(str.getBytes("utf-8"), password);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
        BASE64Encoder basEncoder = new BASE64Encoder();
        
        BASE64Decoder basDecoder = new BASE64Decoder();
        
        
        String hexResult = basEncoder.encode(result);
        System.out.println("加密后："+ hexResult);
        //直接将如上内容解密  
		try {
			byte[] decryResult = DESUtil.decrypt(basDecoder.decodeBuffer(hexResult), password);
			System.out.println("解密后："+new String(decryResult,"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
    }  
    
	/**
	 * 加密实现
	 * 
	 * @param sourceStr
	 * @param password
	 * @return
	 */
	public static String encrypt(String sourceStr,String password) {
		
        // Converts with the platform default charset; decrypt reads the plaintext back as UTF-8,
        // so the round trip is exact when those agree.
        byte[] result = DESUtil.encrypt(sourceStr.getBytes(), password);
        BASE64Encoder basEncoder = new BASE64Encoder();
        return basEncoder.encode(result);
	}
	
	/**
	 * 解密实现
	 * 
	 * @param sourceStr
	 * @param password
	 * @return
	 */
	public static String decrypt(String sourceStr,String password) {
       // Stays null when Base64 decoding, key building or decryption fails; the exception is
       // printed, not rethrown.
       String tempString = null;
       try {
			BASE64Decoder basDecoder = new BASE64Decoder();
			byte[] decryResult;
			decryResult = DESUtil.decrypt(basDecoder.decodeBuffer(sourceStr), password);
		    tempString = new String(decryResult, "utf-8");  
	    } catch (Exception e) {
				e.printStackTrace();
		}  
		return tempString;
	}
    
    /** 
    * 加密 
    * @param datasource byte[] 
    * @param password String 
    * @return byte[] 
    */ 
     public static byte[] encrypt(byte[] datasource, String password) {    
        // Any failure, including a password shorter than 8 bytes, is printed and turned into a
        // null return instead of an exception.
        try { 
	       SecureRandom random = new SecureRandom();    
			  // DESKeySpec uses only the first 8 bytes of the password, encoded with the platform
			  // charset, and throws InvalidKeyException when there are fewer. Two passwords that
			  // share their first 8 bytes therefore yield the same key.
			  DESKeySpec desKey = new DESKeySpec(password.getBytes());    
		      //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey    
		      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");    
		      // The factory converts the raw key spec into a SecretKey that Cipher.init accepts.
		      SecretKey securekey = keyFactory.generateSecret(desKey);    
		    //Cipher对象实际完成加密操作    
		      Cipher cipher = Cipher.getInstance("DES");    
		    //用密匙初始化Cipher对象    
		      cipher.init(Cipher.ENCRYPT_MODE, securekey, random);    
		    //正式执行加密操作    
		      return cipher.doFinal(datasource);    
        } catch (Throwable e) {    
            e.printStackTrace();    
        }    
     
        return null;    
    }  
    
    /** 
    * 解密 
    * @param src byte[] 
    * @param password String 
    * @return byte[] 
    * @throws Exception 
    */ 
    public static byte[] decrypt(byte[] src, String password) throws Exception { 
         // DES算法要求有一个可信任的随机数源    
          SecureRandom random = new SecureRandom();    
          // 创建一个DESKeySpec对象    
          DESKeySpec desKey = new DESKeySpec(password.getBytes());    
          // 创建一个密匙工厂    
          SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");    
          // 将DESKeySpec对象转换成SecretKey对象    
          SecretKey securekey = keyFactory.generateSecret(desKey);    
          // Cipher对象实际完成解密操作    
          Cipher cipher = Cipher.getInstance("DES");    
          // 用密匙初始化Cipher对象    
          cipher.init(Cipher.DECRYPT_MODE, securekey, random);    
          // 真正开始解密操作    
          return cipher.doFinal(src);    
     }  
}
