/*
 * Envelope for the data platform's replies: a token reply fills access_token and expires_in, and a
 * data reply fills result. Jackson maps the snake_case JSON keys straight onto the same-named
 * fields.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * The data platform's answer; status 0 means success.
 */
@Data
public class EleFenResult<T> {

    @ApiModelProperty("状态")
    private Integer status;

    @ApiModelProperty("信息")
    private String message;

    @ApiModelProperty("结果")
    private T result;

    @ApiModelProperty("访问令牌")
    private String access_token;

    @ApiModelProperty("有效期(秒)")
    private Long expires_in;
}
