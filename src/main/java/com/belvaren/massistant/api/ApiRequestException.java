/*
 * Checked exception for failed API requests; toString shows just the message when one is set,
 * otherwise the default form.
 */
package com.belvaren.massistant.api;

public class ApiRequestException extends Exception {
	
	public ApiRequestException(Throwable throwable){
		super(throwable);
	}
	
	public ApiRequestException(String aMessage){
		super(aMessage);
	}
	
	public ApiRequestException(){
	}
	
	@Override
	public String toString(){
		return getMessage() != null ? getMessage() : super.toString();
	}
}
