/*
 * Checked exception whose message is the reason code text given to the constructor.
 */
package com.brineza.pboc.exception;

/**
 * @Title: CSMPResultException.java
 * @Description: CSMP运行错误的返回信息
 */
public class CSMPResultException extends Exception {

	private static final long serialVersionUID = 1L;

	public CSMPResultException(String reasonCode) {
		super(reasonCode);
	}
}
