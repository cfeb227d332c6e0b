package com.belvaren.massistant.api;

public class ApiException2 extends Exception {
	
	public ApiException2(Throwable throwable){
		super(throwable);
	}
	
	public ApiException2(String aMessage){
		super(aMessage);
	}
	
	public ApiException2(){
	}
	
	/**
	 * Shows only the message when there is one, otherwise the default class-name form.
	 */
	@Override
	public String toString(){
		return getMessage() != null ? getMessage() : super.toString();
	}
}
