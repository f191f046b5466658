/*
 * Wraps a service answer in a status code, a message and a typed payload. success fills code 200,
 * the message "success" and the data, while fail fills code 500 and the given message and leaves
 * data null.
 */
package com.valdanix.luqiao.dingtalk.api;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 统一返回结果; a plain bean so that Feign callers can decode it with Jackson.
 */
@Data
public class Result<T> {

    public static final int SUCCESS_CODE = 200;

    public static final int FAIL_CODE = 500;

    @ApiModelProperty("状态码")
    private Integer code;

    @ApiModelProperty("信息")
    private String message;

    @ApiModelProperty("数据")
    private T data;

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setCode(SUCCESS_CODE);
        result.setMessage("success");
        result.setData(data);
        return result;
    }

    /**
     * Data stays null here, so a caller must check code before reading data.
     */
    public static <T> Result<T> fail(String message) {
        Result<T> result = new Result<>();
        result.setCode(FAIL_CODE);
        result.setMessage(message);
        return result;
    }
}
