/*
 * Declares a Feign HTTP client for a scenic spot's electric fence statistics, served by
 * luqiao-dingtalk-app under feign/electricFence. Each method is a GET that sends its arguments as
 * the query parameters named in @RequestParam. The reply is read into a Result of the matching DTO
 * or DTO list. All six calls are keyed by scenicId. Four of them take a startDay to endDay range,
 * and the distribution query takes one day plus an Integer hour.
 */
package com.valdanix.luqiao.dingtalk.api.rpc;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenAgeDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenCityDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenDisDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenGendarDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenProvinceDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenRealDataDTO;
import com.valdanix.luqiao.dingtalk.api.rpc.callback.ElectricFenceFallCallback;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The value is a service id, not a URL, and the DingTalk and weather clients use the same one.
 * When Feign falls back, it invokes the method with the same signature on the
 * ElectricFenceFallCallback bean, so the caller gets a failed Result instead of data.
 */
@FeignClient(value = "luqiao-dingtalk-app", fallback = ElectricFenceFallCallback.class)
public interface ElectricFenceApi {

    //获取实时数据
    @GetMapping(value = "feign/electricFence/getRealtime")
    Result<EleFenRealDataDTO> getRealtimeData(@RequestParam("scenicId")String scenicId);

    //获取性别比例
    @GetMapping(value = "feign/electricFence/getGendar")
    Result<EleFenGendarDataDTO> getGendarData(@RequestParam("scenicId")String scenicId, @RequestParam("startDay")String startDay, @RequestParam("endDay")String endDay);

    //获取年龄分布比例
    @GetMapping(value = "feign/electricFence/getAge")
    Result<List<EleFenAgeDataDTO>> getAgeData(@RequestParam("scenicId")String scenicId, @RequestParam("startDay")String startDay, @RequestParam("endDay")String endDay);

    //获取游客来源城市TOP排行
    @GetMapping(value = "feign/electricFence/getTouristCity")
    Result<List<EleFenCityDataDTO>> getTouristCity(@RequestParam("scenicId")String scenicId, @RequestParam("startDay")String startDay, @RequestParam("endDay")String endDay);

    //获取游客来源省TOP排行
    @GetMapping(value = "feign/electricFence/getTouristProvince")
    Result<List<EleFenProvinceDataDTO>> getTouristProvince(@RequestParam("scenicId")String scenicId, @RequestParam("startDay")String startDay, @RequestParam("endDay")String endDay);

    //获取游客热点分布
    @GetMapping(value = "feign/electricFence/getDistribution")
    Result<EleFenDisDataDTO> getDistribution(@RequestParam("scenicId")String scenicId, @RequestParam("day")String day, @RequestParam("hour")Integer hour);
}
