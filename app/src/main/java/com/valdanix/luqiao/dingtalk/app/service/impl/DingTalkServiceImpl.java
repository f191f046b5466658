/*
 * Resolves a DingTalk user's full profile from a temporary authorization code in two calls made in
 * order: user/getuserinfo exchanges the code for a user id, then user/get fetches that user's
 * details. Each call builds its own DefaultDingTalkClient from the helper's base URL and sends the
 * helper's access token. A non-success response or an ApiException from either call ends the
 * method with a UnifiedException carrying the platform's error message. On success, the matching
 * properties of the detail response are copied into a DingtalkUserGetResponse.
 */
package com.valdanix.luqiao.dingtalk.app.service.impl;

import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.DingTalkClient;
import com.dingtalk.api.request.OapiUserGetRequest;
import com.dingtalk.api.request.OapiUserGetuserinfoRequest;
import com.dingtalk.api.response.OapiUserGetResponse;
import com.dingtalk.api.response.OapiUserGetuserinfoResponse;
import com.taobao.api.ApiException;
import com.valdanix.luqiao.dingtalk.api.dto.DingtalkUserGetResponse;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;
import com.valdanix.luqiao.dingtalk.app.helper.DingTalkHelper;
import com.valdanix.luqiao.dingtalk.app.service.DingTalkService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class DingTalkServiceImpl implements DingTalkService {

    private static final Logger log = LoggerFactory.getLogger(DingTalkServiceImpl.class);

    @Resource
    private DingTalkHelper dingTalkHelper;

    @Override
    public DingtalkUserGetResponse getUserDetail(String code){
        DingtalkUserGetResponse r = new DingtalkUserGetResponse();

        // The path is appended directly, so the helper's base URL is expected to end with a slash.
        DingTalkClient client = new DefaultDingTalkClient(dingTalkHelper.getUrl() + "user/getuserinfo");
        log.info("code:"+code);
        OapiUserGetuserinfoRequest request = new OapiUserGetuserinfoRequest();
        request.setCode(code);
        request.setHttpMethod("GET");
        OapiUserGetuserinfoResponse response = null;
        try {
            // The access token is requested from the helper for each call, and the user id read
            // below is only used once this response reports success.
            response = client.execute(request, dingTalkHelper.getAccessToken());
            if (!response.isSuccess()) {
                throw new UnifiedException(response.getErrmsg());
            }
        } catch (ApiException e) {
            log.error(e.getErrMsg(), e);
            throw new UnifiedException(e.getErrMsg());
        }

        // This user id is the only value passed on to the second call; the code is not sent again.
        String userId = response.getUserid();

        //修改url为 /user/get
        client = new DefaultDingTalkClient(dingTalkHelper.getUrl() + "user/get");
        OapiUserGetRequest requestDetail = new OapiUserGetRequest();
        requestDetail.setUserid(userId);
        requestDetail.setHttpMethod("GET");
        OapiUserGetResponse responseUserDetail = null;
        try {
            responseUserDetail = client.execute(requestDetail, dingTalkHelper.getAccessToken());
            if (!responseUserDetail.isSuccess()) {
                throw new UnifiedException(responseUserDetail.getErrmsg());
            }
        } catch (ApiException e) {
            log.error(e.getErrMsg());
            throw new UnifiedException(e.getErrMsg());
        }

        // copyProperties copies only properties whose names and types match in both classes, so
        // other fields of the detail response are not carried over.
        BeanUtils.copyProperties(responseUserDetail,r);
        return r;
    }

}
