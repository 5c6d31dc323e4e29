package com.velnevik.icolleague2.cmp.message.service.util.alg;

import com.velnevik.icolleague2.cmp.message.service.util.alg.impl.AESImpl;
import com.velnevik.icolleague2.cmp.message.service.util.alg.impl.DESedeImpl;
import com.velnevik.icolleague2.cmp.message.service.util.alg.impl.RC2Impl;
import com.velnevik.icolleague2.cmp.message.service.util.alg.impl.RC4Impl;
import com.velnevik.icolleague2.cmp.message.service.util.alg.impl.SHAImpl;
import com.velnevik.icolleague2.cmp.message.service.util.alg.pojo.ALGPojo;

import java.util.HashMap;
import java.util.Map;

/**
 * The four static implementations call getInstance() from their constructors during class init.
 * That creates the singleton, whose map then holds AES, DESede, RC2 and RC4. A later instance of
 * any of these classes throws on the name clash.
 */
public class ALGContext {
	
	/**
	 * 
	 * the ALGContext's Instance
	 */
	private static ALGContext instance;
	/**
	 * 
	 * the AESImpl's Instance
	 */
	private static AESImpl aesImpl = new AESImpl();
	/**
	 * 
	 * the DESedeImpl's Instance
	 */
	private static DESedeImpl deSedeImpl = new DESedeImpl();
	/**
	 * 
	 * the RC2Impl's Instance
	 */
	private static RC2Impl rc2Impl = new RC2Impl();
	/**
	 * 
	 * the RC4Impl's Instance
	 */
	private static RC4Impl rc4Impl = new RC4Impl();
	
	/**
	 * 
	 * the SHAImpl's Instance, created lazily
	 */
	private SHAImpl shaImpl;
	
	private ALGPojo algPojo;

	/**
	 * 
	 * Description:
	 * 			it is the context's datas including every implements of algorithm
	 */
	Map<String,ALGBase> map = new HashMap<>();
	
	/**
	 * 
	 * Description:
	 * 		private construction, use getInstance()
	 */
	private ALGContext() {
		
	}

	/**
	 * 
	 * Description: singleton of ALGContext
	 * @return
	 */
	public synchronized static ALGContext getInstance(){
		if(instance == null)
			instance = new ALGContext();
		return instance;
	}
	
	/**
	 * Returns the same map as getALGMap().
	 */
	public Map<String, ALGBase> getMap() {
		return map;
	}
	
	public ALGPojo getAlgPojo() {
		return algPojo;
	}

	public static AESImpl getAesImpl() {
		return aesImpl;
	}

	public static DESedeImpl getDeSedeImpl() {
		return deSedeImpl;
	}

	public static RC2Impl getRc2Impl() {
		return rc2Impl;
	}

	public static RC4Impl getRc4Impl() {
		return rc4Impl;
	}

	public Map<String,ALGBase> getALGMap(){
		return map;
	}

	public void setAlgPojo(ALGPojo algPojo) {
		this.algPojo = algPojo;
	}
	
	/**
	 * SHAImpl has no name, so it is never in the map. This lazy field is the only shared instance.
	 */
	public synchronized SHAImpl getShaImpl() {
		if(shaImpl == null)
			shaImpl = new SHAImpl();
		return shaImpl;
	}
	
}
