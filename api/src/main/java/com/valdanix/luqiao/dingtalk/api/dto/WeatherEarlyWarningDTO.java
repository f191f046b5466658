/*
 * One weather warning as served to callers. Only the three times are typed, as LocalDateTime; the
 * other fields are Object and take whatever JSON value arrives.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class WeatherEarlyWarningDTO {

    @ApiModelProperty("预警编码")
    private Object code;

    @ApiModelProperty("发布时间")
    private LocalDateTime date;

    @ApiModelProperty("防御指南")
    private Object defence;

    @ApiModelProperty("生效时间")
    private LocalDateTime ltime;

    @ApiModelProperty("发布单位")
    private Object subscriber;

    @ApiModelProperty("预警内容")
    private Object text;

    @ApiModelProperty("预警标题")
    private Object title;

    /**
     * Can be null when a warning has no lift time.
     */
    @ApiModelProperty("解除时间")
    private LocalDateTime unTime;
}
