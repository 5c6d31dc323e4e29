/*
 * Encrypts and decrypts with RC2 under a 128-bit key derived from password bytes, exchanging
 * ciphertext as Base64 bytes. The key is rebuilt on every call by keyGenerator, so the same
 * password bytes must reach encrypt and decrypt, and decrypt must get the Base64 output of
 * encrypt.
 */
package com.velnevik.icolleague2.cmp.message.service.util.alg.impl;

import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGBase;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class RC2Impl extends ALGBase{

	public RC2Impl() {
		// Registers as RC2 in the ALGContext map; a repeated registration of that name throws, and
		// ALGContext already holds one RC2Impl.
		super("RC2");
	}

	private SecretKey keyGenerator(byte[] key) throws Exception{
        KeyGenerator kgen = KeyGenerator.getInstance(this.getALGname());  
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(key);
        // 128 bits gives a 16-byte RC2 key; changing this size on only one side would make the
        // regenerated keys differ.
        kgen.init(128, random);  
        SecretKey secretKey = kgen.generateKey();  
        byte[] enCodeFormat = secretKey.getEncoded();  
        SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, this.getALGname());   
        return secretKeySpec;
	}
	
	@Override
	public byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Key deskey = keyGenerator(key);
		Cipher cipher = Cipher.getInstance(this.getALGname());
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		// RC2 is an 8-byte block cipher, so under the usual PKCS5 padding default a 3-byte input
		// becomes 8 bytes, then 12 Base64 characters.
		byte[] results = cipher.doFinal(data);
		
		// 打印结果的原始字节
        for(int i = 0 ; i < results.length ; i++){
        	System.out.print(results[i]+" ");
        }
        System.out.println();
        
        return Base64.encodeBase64(results);
	}

	@Override
	public byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Key deskey = keyGenerator(key);
		Cipher cipher = Cipher.getInstance(this.getALGname());
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		// The input is decoded from Base64 before decryption, mirroring the encoding step in
		// encrypt.
		byte[] results = cipher.doFinal(Base64.decodeBase64(data));
		
        return results;
	}
	
	
	public static void main(String[] args) {
		RC2Impl rc2Impl = new RC2Impl();
		String str = "fsdfsdfjsdljfklsdjfkljsdklfjdskljfkldsjfklsdjklfjsdklfjkldsjfklsdjfklsdjklfjdsklfjdskljfkdsllkjkljkl";
		System.out.println("加密前："+str);
		String password="1239a";
		byte[] encryptContent;
		try {
			encryptContent = rc2Impl.encrypt(str.getBytes(),password.getBytes());
			System.out.println("加密后："+new String(encryptContent));
			byte[] decryptContent = rc2Impl.decrypt(encryptContent,"1239a".getBytes());
			System.out.println("解密后："+new String(decryptContent));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
