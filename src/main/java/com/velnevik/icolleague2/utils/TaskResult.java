/*
 * UploadHeadImg calls taskResult after every attempt, preceded by taskResultFail when the attempt
 * throws.
 */
package com.velnevik.icolleague2.utils;

/* 任务处理结果接口 
 * 提供对请求结果的处理方法
 * 提供对异常结果的处理方法
 */ 
public interface TaskResult{
	
    public void taskResult(String response, int statusCode, String reason);
    
    public void taskResultFail(Exception e);
    
}
