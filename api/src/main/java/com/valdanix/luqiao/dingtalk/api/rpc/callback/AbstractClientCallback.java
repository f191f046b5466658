/*
 * Holds one failed Result that the Feign client fallbacks share.
 */
package com.valdanix.luqiao.dingtalk.api.rpc.callback;

import com.valdanix.luqiao.dingtalk.api.Result;

public abstract class AbstractClientCallback {
    public final static Result callbackResult = Result.fail(String.format("接口调用失败 %s", "触发熔断"));
}
