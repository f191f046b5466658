/*
 * An unchecked business error that carries only a message, so callers need no throws clauses.
 */
package com.valdanix.luqiao.dingtalk.api.exception;

/**
 * 统一业务异常
 */
public class UnifiedException extends RuntimeException {

    public UnifiedException(String message) {
        super(message);
    }
}
