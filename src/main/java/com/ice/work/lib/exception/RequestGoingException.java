/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.ice.work.lib.exception;

/**
 * 问题记录类
 */

public class RequestGoingException extends RuntimeException {

    public RequestGoingException(String message) {
        super(message);
    }
}
