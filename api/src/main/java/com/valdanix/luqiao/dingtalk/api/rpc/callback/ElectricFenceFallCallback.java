/*
 * Stands in for ElectricFenceApi when a call to luqiao-dingtalk-app falls back. Each of the six
 * methods ignores its scenic id, dates and hour. Each returns the same failed Result from
 * AbstractClientCallback, so a failure in one query looks identical to a failure in any other.
 */
package com.valdanix.luqiao.dingtalk.api.rpc.callback;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenAgeDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenCityDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenDisDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenGendarDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenProvinceDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenRealDataDTO;
import com.valdanix.luqiao.dingtalk.api.rpc.ElectricFenceApi;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * This is registered as a bean because Feign takes the fallback class named in ElectricFenceApi
 * from the Spring context.
 */
@Component
public class ElectricFenceFallCallback extends AbstractClientCallback implements ElectricFenceApi {

    @Override
    public Result<EleFenRealDataDTO> getRealtimeData(@RequestParam("scenicId") String scenicId) {
        // The raw Result converts unchecked to each method's generic return type, so one instance
        // serves them all.
        return callbackResult;
    }

    @Override
    public Result<EleFenGendarDataDTO> getGendarData(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
        return callbackResult;
    }

    @Override
    public Result<List<EleFenAgeDataDTO>> getAgeData(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
        return callbackResult;
    }

    @Override
    public Result<List<EleFenCityDataDTO>> getTouristCity(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
        return callbackResult;
    }

    @Override
    public Result<List<EleFenProvinceDataDTO>> getTouristProvince(@RequestParam("scenicId") String scenicId, @RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
        return callbackResult;
    }

    @Override
    public Result<EleFenDisDataDTO> getDistribution(@RequestParam("scenicId") String scenicId, @RequestParam("day") String day, @RequestParam("hour") Integer hour) {
        // Even a null hour is accepted here, because no argument is read.
        return callbackResult;
    }
}
