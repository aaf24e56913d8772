package com.brineza.pboc.hsm.constants;

/**
 * 功能描述：错误信息返回码枚举
 */
public enum ErrorMsgEnum {


    /**
     * internal error
     */
    INTERNAL_ERROR(500, "internal error"),
    /**
     * client is null
     */
    CLIENT_IS_NULL(600, "client is null"),
    /**
     * Illegal params
     */
    ILLEGAL_ARGS(700, "Illegal params"),
    /**
     * configpath is null or empty
     */
    CONFIG_PATH_IS_NULL(800, "configPath can not be null or empty"),
    /**
     * read config file fail
     */
    READ_CONFIG_FILE_FAIL(900, "read config file fail"),


    /**
     * Received data FAILED
     */
    RECEIVED_DATA_FAILED(1000, "Received data FAILED"),

    /**
     * Received data length error
     */
    RECEIVED_DATA_LENGTH_FAILED(1001, "Received data length error"),


    ;


    /**
     * Codes step by hundreds up to 1000, then 1001; no method maps a code back to a constant.
     */
    private int code;
    private String errorMsg;

    ErrorMsgEnum(int errorCode, String errorMsg) {
        this.code = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
