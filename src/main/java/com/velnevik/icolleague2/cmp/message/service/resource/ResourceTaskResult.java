/*
 * Outcome of a task: a success flag, which ICResourceControl reads to mark notices as successful,
 * plus exception text and info text. The no-arg constructor leaves the flag false, so a new result
 * counts as a failure.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

public class ResourceTaskResult {
	private String exceptionInfo;
	private String info;
	private boolean result;

	public ResourceTaskResult(){
	}
	
	public ResourceTaskResult(String exceptionInfo, String info, boolean result){
		this.exceptionInfo = exceptionInfo;
		this.info = info;
		this.result = result;
	}
	
	public void finalize() throws Throwable {

	}

	public String getExceptionInfo() {
		return exceptionInfo;
	}

	public String getInfo() {
		return info;
	}

	public boolean isResult() {
		return result;
	}

	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
