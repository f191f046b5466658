/*
 * Holds male and female counts as nullable Long values; Lombok @Data generates the accessors and
 * equality.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class EleFenGendarDataDTO  {

    @ApiModelProperty("男性数量")
    private Long maleNum;

    @ApiModelProperty("女性数量")
    private Long femaleNum;
}
