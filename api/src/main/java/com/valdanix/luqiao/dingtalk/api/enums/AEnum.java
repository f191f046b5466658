/*
 * Contract for types that expose an Integer code and a String message.
 */
package com.valdanix.luqiao.dingtalk.api.enums;

public interface AEnum {

	public Integer getCode();

	public String getMessage();

}
