/*
 * One row of the source-province ranking: a province name and its headcount.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class EleFenProvinceDataDTO {

    @ApiModelProperty("来源省份")
    private String provinceName;

    @ApiModelProperty("人数")
    private Long num;
}
