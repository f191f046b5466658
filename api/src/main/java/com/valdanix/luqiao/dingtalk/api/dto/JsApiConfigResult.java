/*
 * DingTalkHelper.getJsApiConfig fills all five fields, with timeStamp in epoch milliseconds. The
 * signature matches only the nonceStr, timeStamp and page URL it was computed from, so none of
 * them may be changed on its own.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * What a DingTalk page passes to dd.config.
 */
@Data
public class JsApiConfigResult {

    @ApiModelProperty("应用agentId")
    private String agentId;

    @ApiModelProperty("企业corpId")
    private String corpId;

    @ApiModelProperty("时间戳")
    private Long timeStamp;

    @ApiModelProperty("随机串")
    private String nonceStr;

    @ApiModelProperty("签名")
    private String signature;
}
