/*
 * Carries population counts (resident, floating, total, inflow, outflow and last) as nullable Long
 * fields; Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class EleFenDisDataDTO {

    @ApiModelProperty("常驻人口")
    private Long liveNum;

    @ApiModelProperty("流动人口")
    private Long flowNum;

    @ApiModelProperty("总人口")
    private Long totalNum;

    @ApiModelProperty("流入人口")
    private Long inNum;

    @ApiModelProperty("流出人口")
    private Long outNum;

    @ApiModelProperty("最后人口")
    private Long lastNum;
}
