/*
 * Checked exception whose getMessage returns the text passed to its constructor, not the
 * superclass message.
 */
package com.brineza.pboc.mina.client;

/**
 * @description 超时处理异常
 **/
public class TimeOutException extends Exception {

	private String exceptionMessage;

	public TimeOutException(String message) {
		this.exceptionMessage = message;
	}

	@Override
	public String getMessage(){
		return this.exceptionMessage;
	}

}
