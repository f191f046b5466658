/*
 * Tests WeatherEarlyWarningApiImpl twice. The first run uses the configured feed and checks
 * titles, the three times parsed as LocalDateTime, and a missing lift time left null. The second
 * run uses a throwaway JDK HttpServer whose only warning writes its time in another pattern. The
 * service is pointed at that server by overwriting its private weatherUrl field, and both the
 * field and the server are restored in finally.
 */
package com.valdanix.luqiao.dingtalk.app.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.valdanix.luqiao.dingtalk.api.dto.WeatherEarlyWarningDTO;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Runs against stubs/WeatherFeed.java serving stubs/warnings.json.
 */
@SpringBootTest(properties = "spring.config.additional-location=file:../stubs/application.yml")
class WeatherEarlyWarningApiImplTest {

    @Autowired
    private WeatherEarlyWarningApiImpl weather;

    @Test
    void warningsOfTheFeedComeBackMapped() {
        List<WeatherEarlyWarningDTO> warnings = weather.getAll().getData();
        assertEquals(2, warnings.size());
        WeatherEarlyWarningDTO first = warnings.get(0);
        assertEquals("路桥区气象台发布寒潮蓝色预警", first.getTitle());
        assertEquals(LocalDateTime.of(2026, 12, 16, 8, 30), first.getDate());
        assertEquals(LocalDateTime.of(2026, 12, 16, 9, 0), first.getLtime());
        assertEquals(LocalDateTime.of(2026, 12, 18, 9, 0), first.getUnTime());
        assertNull(warnings.get(1).getUnTime());
    }

    @Test
    void timeWrittenOtherwiseEndsInTheJobsError() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back through
        // getAddress.
        HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/", ex -> {
            // A slash-separated time the service cannot map. The test expects this to surface as
            // the service's generic failure message, not as a parse exception.
            byte[] body = "[{\"title\":\"t\",\"date\":\"2026/12/17 08:00\"}]".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        feed.start();
        // The old value is kept so the Spring context shared by other tests gets its feed address
        // back.
        Object url = ReflectionTestUtils.getField(weather, "weatherUrl");
        ReflectionTestUtils.setField(weather, "weatherUrl", "http://localhost:" + feed.getAddress().getPort() + "/");
        try {
            UnifiedException e = assertThrows(UnifiedException.class, () -> weather.getAll());
            assertEquals("调用获取气象数据接口失败！", e.getMessage());
        } finally {
            ReflectionTestUtils.setField(weather, "weatherUrl", url);
            feed.stop(0);
        }
    }
}
