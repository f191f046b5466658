package com.valdanix.luqiao.dingtalk.api.rpc;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.WeatherEarlyWarningDTO;
import com.valdanix.luqiao.dingtalk.api.rpc.callback.WeatherEarlyWarningFallCallback;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * This client resolves the service luqiao-dingtalk-app, like the other two clients.
 * Failures fall back to WeatherEarlyWarningFallCallback.
 */
@FeignClient(value = "luqiao-dingtalk-app", fallback = WeatherEarlyWarningFallCallback.class)
public interface WeatherEarlyWarningApi {

    //查询全部县区天气数据
    @GetMapping(value = "feign/weatherEarlyWarning/getAll")
    Result<List<WeatherEarlyWarningDTO>> getAll();
}
