package com.velnevik.icolleague2.cmp.message.service.util.alg;

import java.util.Map;

/**
 * Subclasses built with a non-empty name join the ALGContext map on construction. A null or empty
 * name skips registration.
 */
public abstract class ALGBase {

	/**
	 * 
	 * Description:This is the name of the implementation.
	 * 			Then you can use this name register into ALGContext Map.
	 */
	private String ALGname;
	
	/**
	 * 
	 * Description:this is the constrct function
	 * 1.regist into Map when a name is given
	 * @param ALGname
	 */
	public ALGBase(String ALGname) {
		if(ALGname != null && !"".equals(ALGname)){
			this.ALGname = ALGname;
			register();
		}
	}
	/**
	 * 
	 * Description:register into ALGContext Map
	 * 1.register into map, fails if the name is already taken
	 */
	private void register(){
		// Locking the shared map stops two same-named constructors from both passing the check.
		// The second one throws.
		Map<String,ALGBase> map = ALGContext.getInstance().getALGMap();
		synchronized (map) {
			if(map.get(ALGname) == null){
				map.put(ALGname, this);
			}else{
		    	throw new RuntimeException("The ALG("+ALGname+") init failed,because ALGname conflicted.");
			}
		}
	}
	
	public String getALGname() {
		return ALGname;
	}
	/**
	 * Renaming leaves the map entry under the old name.
	 */
	public void setALGname(String aLGname) {
		ALGname = aLGname;
	}
	
	public abstract byte[] encrypt(byte[] data,byte[] key) throws Exception;
	
	public abstract byte[] decrypt(byte[] data,byte[] key) throws Exception;

}
