/*
 * Builds the example caller's Feign clients in two setups. In the first, a real
 * DingTalkApplication runs on a random port, and a weather call must decode into Result with a
 * LocalDateTime. In the second, no service is listening, and the call must return the shared
 * fallback object. Eureka is switched off and SERVICE_URL is set so that the clients go straight
 * to the given address.
 */
package com.valdanix.luqiao.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valdanix.luqiao.dingtalk.api.Result;
import com.valdanix.luqiao.dingtalk.api.dto.WeatherEarlyWarningDTO;
import com.valdanix.luqiao.dingtalk.api.rpc.ElectricFenceApi;
import com.valdanix.luqiao.dingtalk.api.rpc.WeatherEarlyWarningApi;
import com.valdanix.luqiao.dingtalk.api.rpc.callback.AbstractClientCallback;
import com.valdanix.luqiao.dingtalk.app.DingTalkApplication;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The Feign clients of luqiao-dingtalk-api as the example caller builds them, against the service
 * running with the stand-ins, and against no service at all.
 */
class ExampleApplicationTest {

    @Test
    void clientReachesTheRunningServiceAndDecodesItsResult() {
        // try-with-resources closes both contexts in reverse order, caller first, even when an
        // assertion fails. Because the service starts first, its local.server.port is known when
        // the caller's arguments are built.
        try (ConfigurableApplicationContext service = SpringApplication.run(DingTalkApplication.class,
                "--server.port=0", "--spring.config.additional-location=file:../stubs/application.yml");
             ConfigurableApplicationContext caller = ExampleApplication.start("--eureka.client.enabled=false",
                     "--SERVICE_URL=http://localhost:" + service.getEnvironment().getProperty("local.server.port"))) {
            Result<List<WeatherEarlyWarningDTO>> result = caller.getBean(WeatherEarlyWarningApi.class).getAll();
            assertEquals(Result.SUCCESS_CODE, result.getCode());
            assertEquals(LocalDateTime.of(2026, 12, 16, 8, 30), result.getData().get(0).getDate());
        }
    }

    @Test
    void unreachableServiceAnswersTheFallbacksFailure() {
        try (ConfigurableApplicationContext caller = ExampleApplication.start("--eureka.client.enabled=false",
                "--SERVICE_URL=http://localhost:1")) {
            // assertSame requires the fallback's single static result object itself, not an equal
            // copy.
            assertSame(AbstractClientCallback.callbackResult, caller.getBean(ElectricFenceApi.class).getRealtimeData("S001"));
        }
    }
}
