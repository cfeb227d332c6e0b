/*
 * Server error kinds; they carry no numeric codes, so only name and declaration order tell them
 * apart.
 */
package com.belvaren.massistant.response;

public enum ErrorCode {
  NOT_MODIFIED,
  
  BAD_REQUEST,
  UNAUTHORIZED,
  NOT_ACTIVATED,
  NOT_BOUND,
  FORBIDDEN,
  
  INTERNAL_ERROR,
  
  VALIDATION,
  NOT_FOUND,
  NOT_ENOUGHT_MONEY,
  ALREADY_BOUGHT,
  NOT_SUPPORTED_CLIENT,
  NOT_AVAILABLE_SERVER,
  NOT_IMPLEMENTED,
  
  UNKNOWN;
}
