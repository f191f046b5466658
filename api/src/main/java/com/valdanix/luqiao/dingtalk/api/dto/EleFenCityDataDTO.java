/*
 * One row of the source-city ranking: a city name and its headcount.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class EleFenCityDataDTO {

    @ApiModelProperty("来源城市")
    private String cityName;

    @ApiModelProperty("人数")
    private Long num;
}
