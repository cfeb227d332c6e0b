/*
 * Carries a parsed server error body as a checked API exception.
 */
package com.belvaren.massistant.api;

import com.belvaren.massistant.response.ApiError;

public final class ServerErrorException extends ApiRequestException{
	private ApiError error;
	
	public ServerErrorException(){}
	
	public ServerErrorException(ApiError apiError){
		this.error=apiError;
	}
	
	/**
	 * Returns null, not an exception, when ApiError.parse yields null for the text, so callers
	 * must check before throwing.
	 */
	public static ServerErrorException fromJson(String jsonString){
	    ApiError apiError = ApiError.parse(jsonString);
	    return apiError==null?null:new ServerErrorException(apiError);
	}
	
	public final ApiError getError(){
		return this.error;
	}
	
	@Override
	public final String toString(){
		return String.format(" type=%s, message=%s", new Object[] { this.error.getCode().toString(), this.error.getMessage() });
	}
}
