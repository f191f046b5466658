/*
 * Answers WeatherEarlyWarningApi.getAll with the shared failed Result when the weather call falls
 * back.
 */
package com.valdanix.luqiao.dingtalk.api.rpc.callback;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.WeatherEarlyWarningDTO;
import com.valdanix.luqiao.dingtalk.api.rpc.WeatherEarlyWarningApi;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class WeatherEarlyWarningFallCallback extends AbstractClientCallback implements WeatherEarlyWarningApi{


    @Override
    public Result<List<WeatherEarlyWarningDTO>> getAll() {
        // Callers get the failed Result, not an empty list, so they must check it before reading
        // data.
        return callbackResult;
    }
}
