/*
 * Boxed Integer codes whose thousands digit names the action and whose last digit is 0 for success
 * and non-zero for a failure, e.g. 3000 purchase success and 3001 purchase failed.
 */
package com.zenbevio.channel.sdk;

/**
 * The result codes that the callbacks receive, and that providers post as RESULT.
 */
public class ResultCode {
    /**
     * Compared with equals in ChannelHandler, since == on boxed values above 127 may compare
     * references.
     */
    public static final Integer SDK_INIT_SUCCESS = 1000;
    public static final Integer SDK_INIT_ERROR = 1001;
    public static final Integer SDK_LOGIN_SUCCESS = 2000;
    public static final Integer SDK_LOGIN_FAILED = 2001;
    public static final Integer SDK_NOT_LOGIN = 2002;
    public static final Integer SDK_PURCHASE_SUCCESS = 3000;
    public static final Integer SDK_PURCHASE_FAILED = 3001;
    public static final Integer SDK_RECEIPT_VALIDATE_SUCCESS = 4000;
    public static final Integer SDK_RECEIPT_VALIDATE_ERROR = 4001;
    public static final Integer SDK_CONFIRM_PURCHASE_SUCCESS = 5000;
    public static final Integer SDK_CONFIRM_PURCHASE_ERROR = 5001;
}
