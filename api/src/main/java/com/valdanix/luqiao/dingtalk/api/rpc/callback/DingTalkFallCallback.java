/*
 * Stands in for DingTalkApi when a remote call falls back. Every method returns the shared failed
 * Result, whatever its url or code argument.
 */
package com.valdanix.luqiao.dingtalk.api.rpc.callback;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.DingtalkUserGetResponse;
import com.valdanix.luqiao.dingtalk.api.dto.JsApiConfigResult;
import com.valdanix.luqiao.dingtalk.api.rpc.DingTalkApi;

import org.springframework.stereotype.Component;

@Component
public class DingTalkFallCallback extends AbstractClientCallback implements DingTalkApi {

    @Override
    public Result<JsApiConfigResult> getJsApiConfig(String url) {
        // The raw shared Result converts unchecked to Result<JsApiConfigResult>, and the url is
        // never read.
        return callbackResult;
    }

    @Override
    public Result<String> getAccessToken() {
        return callbackResult;
    }

    @Override
    public Result<DingtalkUserGetResponse> getUserDetail(String code) {
        return callbackResult;
    }
}
