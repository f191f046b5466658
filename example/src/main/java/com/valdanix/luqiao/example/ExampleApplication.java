package com.valdanix.luqiao.example;

import com.valdanix.luqiao.dingtalk.api.rpc.DingTalkApi;
import com.valdanix.luqiao.dingtalk.api.rpc.ElectricFenceApi;
import com.valdanix.luqiao.dingtalk.api.rpc.WeatherEarlyWarningApi;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;

/**
 * Example caller: a service that puts luqiao-dingtalk-api on its classpath and calls
 * luqiao-dingtalk-app through the Feign clients, with their fallbacks behind a circuit breaker.
 * Each client method is called once with the values of the command line (--scenicId, --startDay,
 * --endDay, --day, --hour, --code, --url), and each Result is printed.
 */
@SpringBootApplication(scanBasePackages = "com.valdanix.luqiao.dingtalk.api.rpc.callback")
@EnableFeignClients(clients = {DingTalkApi.class, ElectricFenceApi.class, WeatherEarlyWarningApi.class})
public class ExampleApplication {

    public static ConfigurableApplicationContext start(String... args) {
        return new SpringApplicationBuilder(ExampleApplication.class).properties("spring.config.name=example").run(args);
    }

    public static void main(String[] args) {
        ConfigurableApplicationContext context = start(args);
        Environment env = context.getEnvironment();
        String scenicId = env.getProperty("scenicId"), startDay = env.getProperty("startDay"), endDay = env.getProperty("endDay");
        DingTalkApi dingTalk = context.getBean(DingTalkApi.class);
        ElectricFenceApi electricFence = context.getBean(ElectricFenceApi.class);
        WeatherEarlyWarningApi weather = context.getBean(WeatherEarlyWarningApi.class);

        System.out.println("getAccessToken: " + dingTalk.getAccessToken());
        System.out.println("getJsApiConfig: " + dingTalk.getJsApiConfig(env.getProperty("url")));
        System.out.println("getUserDetail: " + dingTalk.getUserDetail(env.getProperty("code")));
        System.out.println("getRealtimeData: " + electricFence.getRealtimeData(scenicId));
        System.out.println("getGendarData: " + electricFence.getGendarData(scenicId, startDay, endDay));
        System.out.println("getAgeData: " + electricFence.getAgeData(scenicId, startDay, endDay));
        System.out.println("getTouristCity: " + electricFence.getTouristCity(scenicId, startDay, endDay));
        System.out.println("getTouristProvince: " + electricFence.getTouristProvince(scenicId, startDay, endDay));
        System.out.println("getDistribution: " + electricFence.getDistribution(scenicId, env.getProperty("day"), env.getProperty("hour", Integer.class)));
        System.out.println("getAll: " + weather.getAll());
        // the circuit breaker's pool threads would keep the JVM up for another minute
        System.exit(SpringApplication.exit(context));
    }
}
