/*
 * Exposes three GET endpoints under feign/dingtalk that implement DingTalkApi. Each passes its
 * input to DingTalkHelper or DingTalkService and wraps the returned value in Result.success
 * without further processing.
 */
package com.valdanix.luqiao.dingtalk.app.rpc;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.DingtalkUserGetResponse;
import com.valdanix.luqiao.dingtalk.api.dto.JsApiConfigResult;
import com.valdanix.luqiao.dingtalk.api.rpc.DingTalkApi;
import com.valdanix.luqiao.dingtalk.app.helper.DingTalkHelper;
import com.valdanix.luqiao.dingtalk.app.service.DingTalkService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Description: 钉钉服务内部接口
 */
@RestController
@RequestMapping("feign/dingtalk")
@Api(tags = "钉钉服务-内部")
public class DingTalkApiImpl implements DingTalkApi {

	private static final Logger log = LoggerFactory.getLogger(DingTalkApiImpl.class);

	@Resource
	private DingTalkHelper dingTalkHelper;

	@Resource
	private DingTalkService dingTalkService;

	/**
	 * Passes the url parameter through unchanged. Nothing here catches exceptions, so any failure
	 * in the helper propagates out of the endpoint as is.
	 */
	@Override
	@GetMapping("getJsApiConfig")
	@ApiOperation("获取配置")
	public Result<JsApiConfigResult> getJsApiConfig(@RequestParam("url") String url) {
		return Result.success(dingTalkHelper.getJsApiConfig(url));
	}

	@Override
	@GetMapping("getAccessToken")
	@ApiOperation("获取ak")
	public Result<String> getAccessToken() {
		return Result.success(dingTalkHelper.getAccessToken());
	}

	/**
	 * The code request parameter goes to DingTalkService unchanged, and its response becomes the
	 * payload.
	 */
	@Override
	@GetMapping("getUserDetail")
	@ApiOperation("根据code获取用户详情")
	public Result<DingtalkUserGetResponse> getUserDetail(@RequestParam("code") String code) {
		return Result.success(dingTalkService.getUserDetail(code));
	}
}
