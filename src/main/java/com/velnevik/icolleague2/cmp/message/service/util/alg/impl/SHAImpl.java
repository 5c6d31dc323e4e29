/*
 * Computes a SHA-1 digest of the data, ignoring the key; passing a null name skips registration in
 * ALGContext.
 */
package com.velnevik.icolleague2.cmp.message.service.util.alg.impl;

import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGBase;

import java.security.MessageDigest;

public class SHAImpl extends ALGBase{

	public SHAImpl() {
		super(null);
	}

	@Override
	public byte[] encrypt(byte[] data, byte[] key) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA");   
	    sha.update(data);   
		return sha.digest();
	}

	@Override
	public byte[] decrypt(byte[] data, byte[] key) throws Exception {
		// Returns null for every input, since a digest cannot be reversed.
		return null;
	}

}
