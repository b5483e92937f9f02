/*
 * Plain data holder for a response: numeric code, message and string payload.
 */
package com.ice.work.lib.bean;

public class BaseResponse {

    public int code;
    public String message;
    public String objData;
}
