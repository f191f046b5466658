/*
 * Holds a single number, the current total headcount.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class EleFenRealDataDTO {

    @ApiModelProperty("实时总人数")
    private Long total;
}
