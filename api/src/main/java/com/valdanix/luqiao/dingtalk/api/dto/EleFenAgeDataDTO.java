/*
 * One age-group row: the group code in type and its headcount in num.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class EleFenAgeDataDTO {

    @ApiModelProperty("年龄段")
    private Integer type;

    @ApiModelProperty("人数")
    private Long num;
}
