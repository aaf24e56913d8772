package com.brineza.pboc.exception;

/**
 * @DESCRIPTION: 输入数据错误
 * @Title: InputDataException.java
 * @Package com.brineza.pboc.exception
 */
public class InputDataException extends Exception {

	/**
	 * Kept fixed so that serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The reason code becomes the exception message and is read back with getMessage().
	 */
	public InputDataException(String reasonCode) {
        super(reasonCode);
    }

}
