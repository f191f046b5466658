package com.valdanix.luqiao.dingtalk.api.rpc;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.DingtalkUserGetResponse;
import com.valdanix.luqiao.dingtalk.api.dto.JsApiConfigResult;
import com.valdanix.luqiao.dingtalk.api.rpc.callback.DingTalkFallCallback;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 钉钉对接服务api
 *
 */
@FeignClient(value = "luqiao-dingtalk-app", fallback = DingTalkFallCallback.class)
public interface DingTalkApi {

    /**
     * 获取钉钉jsapi认证配置
     * @param url
     * @return
     */
    @GetMapping("feign/dingtalk/getJsApiConfig")
    Result<JsApiConfigResult> getJsApiConfig(@RequestParam("url") String url);

    /**
     * 获取钉钉注册应用的凭证
     * @return
     */
    @GetMapping("feign/dingtalk/getAccessToken")
    Result<String> getAccessToken();

    /**
     * 根据免登授权码获取用户用户信息
     * @param code
     * @return
     */
    @GetMapping("feign/dingtalk/getUserDetail")
    Result<DingtalkUserGetResponse> getUserDetail(@RequestParam("code")String code);

}
