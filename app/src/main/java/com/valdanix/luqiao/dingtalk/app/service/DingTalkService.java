/*
 * Declares the lookup of a DingTalk user's details from a code.
 */
package com.valdanix.luqiao.dingtalk.app.service;

import com.valdanix.luqiao.dingtalk.api.dto.DingtalkUserGetResponse;

public interface DingTalkService {
    DingtalkUserGetResponse getUserDetail(String code);
}
