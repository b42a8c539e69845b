/*
 * Checked exception for licence handling that pairs a message with an integer code from ErrorCode.
 * Each constructor either takes the code explicitly, copies it from a LicenceException cause, or
 * falls back to UNDEFINE.
 */
package com.cyvonia.bi.authz;

public class LicenceException extends Exception{
	 private static final long serialVersionUID = 1L;
	 private int errorCode;
	 public LicenceException(){
		 super();
		 errorCode = ErrorCode.UNDEFINE;
	 }
	 
	 public LicenceException(String msg){
		 super(msg);
		 errorCode = ErrorCode.UNDEFINE;
	 }
	 
	 public LicenceException(String msg, int errorCode){
		 super(msg);
		 this.errorCode = errorCode;
	 }
	 
	 /**
	  * Wrapping a LicenceException keeps its code, so rethrowing one raised with DECRYPT_ERROR
	  * reports 11 rather than -1.
	  */
	 public LicenceException(Throwable cause){
		 super(cause.getMessage(), cause);
		 if(cause != null && cause instanceof LicenceException)
				 errorCode = ((LicenceException)cause).errorCode;
		 else
			 errorCode = ErrorCode.UNDEFINE;
	 }
	 
	 /**
	  * The explicit code replaces any code the cause carries.
	  */
	 public LicenceException(Throwable cause, int errorCode){
		 super(cause.getMessage(), cause);
		 this.errorCode = errorCode;
	 }
	 
	 public LicenceException(String msg, Throwable cause){
		 super(msg, cause);
		 if(cause != null && cause instanceof LicenceException)
			 errorCode = ((LicenceException)cause).errorCode;
		 else
			 errorCode = ErrorCode.UNDEFINE;
	 }
	 
	 public LicenceException(String msg, Throwable cause, int errorCode){
		 super(msg, cause);
		 this.errorCode = errorCode;
	 }
	 
	 @Override
	public String toString() {
		// Appends the code in parentheses, so a save failure prints as the class name and message
		// followed by " (52)".
		return super.toString() + " (" + Integer.toString(errorCode) + ")";
	}
	 public int getErrorCode(){
		 return this.errorCode;
	 }
	 
}
