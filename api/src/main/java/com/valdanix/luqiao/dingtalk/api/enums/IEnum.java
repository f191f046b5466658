/*
 * Requires an Integer code and a String message, the same two accessors that AEnum declares.
 */
package com.valdanix.luqiao.dingtalk.api.enums;

public interface IEnum {

	Integer getCode();

	String getMessage();
}
