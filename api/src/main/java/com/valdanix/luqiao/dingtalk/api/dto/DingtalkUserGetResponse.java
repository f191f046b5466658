/*
 * Carries one DingTalk user's profile back to callers, holding each value as received with no
 * checks or conversions; Lombok generates the accessors that Jackson uses to fill it.
 */
package com.valdanix.luqiao.dingtalk.api.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * The user's profile, named and typed as in the DingTalk SDK's OapiUserGetResponse.
 */
@Data
public class DingtalkUserGetResponse {

    @ApiModelProperty("用户id")
    private String userid;

    @ApiModelProperty("unionid")
    private String unionid;

    @ApiModelProperty("姓名")
    private String name;

    @ApiModelProperty("手机号")
    private String mobile;

    @ApiModelProperty("邮箱")
    private String email;

    @ApiModelProperty("头像")
    private String avatar;

    @ApiModelProperty("职位")
    private String position;

    @ApiModelProperty("工号")
    private String jobnumber;

    /**
     * A user can belong to several departments, so the ids come as a list in the order received.
     */
    @ApiModelProperty("所属部门id")
    private List<Long> department;
}
