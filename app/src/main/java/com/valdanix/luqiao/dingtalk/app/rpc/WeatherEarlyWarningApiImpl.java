/*
 * Exposes an internal GET endpoint that fetches weather early-warning records from the configured
 * weather URL through the injected RestTemplate and turns each returned JSON object into a
 * WeatherEarlyWarningDTO. The response body is read as a list of maps, one map per warning.
 * Missing text fields become empty strings and missing timestamps become null. Any failure while
 * converting, such as a timestamp not in yyyy-MM-dd HH:mm:ss form, is rethrown as a
 * UnifiedException with one fixed message.
 */
package com.valdanix.luqiao.dingtalk.app.rpc;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.WeatherEarlyWarningDTO;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;
import com.valdanix.luqiao.dingtalk.api.rpc.WeatherEarlyWarningApi;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * @Description: 气象实现类
 */
@RestController
@RequestMapping("feign/weatherEarlyWarning")
@Api(tags = "气象预警-内部")
public class WeatherEarlyWarningApiImpl implements WeatherEarlyWarningApi {

    private static final Logger log = LoggerFactory.getLogger(WeatherEarlyWarningApiImpl.class);

    @Resource(name = "restTemplate")
    private RestTemplate restTemplate;

    /**
     * The endpoint address comes from the weather.url property and is called as is, with no query
     * parameters added.
     */
    @Value("${weather.url}")
    private String weatherUrl;

    @Override
    @ApiOperation("获取气象预警")
    @GetMapping("getAll")
    public Result<List<WeatherEarlyWarningDTO>> getAll() {
        // 使用restTemplates做调用外部接口
        ResponseEntity<List> responseEntity = restTemplate.getForEntity(weatherUrl, List.class);
        if (responseEntity != null) {
            try {
                // The raw List body is treated as a list of string-keyed maps; a null or empty
                // body skips the loop and yields a successful result with an empty list.
                List<Map<String, Object>> weatherResult = responseEntity.getBody();
                List<WeatherEarlyWarningDTO> dtos = new ArrayList<>();
                if (!CollectionUtils.isEmpty(weatherResult)){
                    weatherResult.forEach( t -> {
                        WeatherEarlyWarningDTO dto = new WeatherEarlyWarningDTO();
                        dto.setCode(t.get("code") != null ?  t.get("code") : "");
                        // The timestamp text must match yyyy-MM-dd HH:mm:ss exactly, so a value
                        // without the seconds part throws here and the catch below turns it into
                        // the fixed failure message.
                        dto.setDate(t.get("date") != null ?  LocalDateTime.parse((String)t.get("date"),DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) : null);
                        dto.setDefence(t.get("defence") != null ?  t.get("defence") : "");
                        // Map lookups are case-sensitive, and Ltime and UnTime are read with an
                        // upper-case first letter, unlike the other keys.
                        dto.setLtime(t.get("Ltime") != null ?  LocalDateTime.parse((String)t.get("Ltime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) : null);
                        dto.setSubscriber(t.get("subscriber") != null ?  t.get("subscriber") : "");
                        dto.setText(t.get("text") != null ?  t.get("text") : "");
                        dto.setTitle(t.get("title") != null ?  t.get("title") : "");
                        dto.setUnTime(t.get("UnTime") != null ?  LocalDateTime.parse((String)t.get("UnTime"),DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) : null);
                        dtos.add(dto);
                    });
                }
                return Result.success(dtos);
            } catch (Exception e){
                // Every exception during conversion, including a ClassCastException when a
                // timestamp value is not a String, is replaced by this message and the cause is
                // not attached.
                throw new UnifiedException("调用获取气象数据接口失败！");
            }
        } else {
            throw new UnifiedException("调用获取气象数据接口失败！");
        }
    }
}
