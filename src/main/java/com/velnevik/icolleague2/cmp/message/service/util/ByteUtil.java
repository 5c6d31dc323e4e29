/*
 * Debug helpers that log byte arrays and single bytes as hex text.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能:用于byte/byte数组的验证及操作
 *
 */
public class ByteUtil {
	
	public static final String TAG="ByteUtil";
	
	
	
	/**
	 * 查看Bytes数据
	 * @param bytes byte数组
	 */
	public static void DebugWatchBytes(byte[] bytes){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd hh:mm:ss:SSS");
		Date date=new Date();
		Log.e(TAG,TAG+sdf.format(date)+"包的length="+bytes.length);
		StringBuffer sb=new StringBuffer();
		sb.append("byte array=\n");
		for(int i=0;i<bytes.length;i++){
			sb.append(String.format("%02x ", bytes[i]));
			// Each byte prints as two hex digits and a space; byte 16 is followed by a dashed line
			// and byte 32 by a newline, so rows alternate 16 bytes, separator, 16 bytes.
			if((i+1)%32==0){
				sb.append("\n");
			}else if((i+1)%16==0){
				sb.append("\n-----------------------\n");
			}
		}
		Log.e("info",TAG+"byte数组:" + sb.toString());
	}
	
	
	public String WatchByte(byte bytes){
		return String.format("%02x ", bytes);
	}
	
	

}
