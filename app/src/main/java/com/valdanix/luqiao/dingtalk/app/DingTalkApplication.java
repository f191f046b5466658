package com.valdanix.luqiao.dingtalk.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 启动类
 *
 */
@SpringBootApplication(scanBasePackages = "com.valdanix.luqiao.dingtalk", exclude = DataSourceAutoConfiguration.class)
@EnableEurekaClient
@EnableFeignClients(basePackages = "com.valdanix")
public class DingTalkApplication {
    /**
     * Runs without a DataSource because its auto-configuration is excluded; Feign clients are
     * scanned across com.valdanix, wider than the component scan.
     */
    public static void main(String[] args) {
        SpringApplication.run(DingTalkApplication.class, args);
    }
}
