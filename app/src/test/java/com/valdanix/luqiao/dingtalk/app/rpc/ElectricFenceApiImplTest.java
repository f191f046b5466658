/*
 * Integration tests of ElectricFenceApiImpl against the DaaS server in DaasPlatform.java, whose
 * figures are distinct-person counts over CSV visitor records. Further tests check how
 * DaasPlatformTokenHelper caches its token in Redis and frees its distributed lock after a
 * failure. The RedisTemplate is used raw to read, delete and plant the cached token directly.
 */
package com.valdanix.luqiao.dingtalk.app.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.luqiao.dingtalk.api.dto.EleFenAgeDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenCityDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenDisDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenGendarDataDTO;
import com.valdanix.luqiao.dingtalk.api.dto.EleFenProvinceDataDTO;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;
import com.valdanix.luqiao.dingtalk.app.helper.DaasPlatformTokenHelper;
import com.valdanix.luqiao.dingtalk.app.utils.DistributedLock;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Runs against stubs/DaasPlatform.java serving stubs/visitors.csv.
 */
@SpringBootTest(properties = "spring.config.additional-location=file:../stubs/application.yml")
class ElectricFenceApiImplTest {

    @Autowired
    private ElectricFenceApiImpl electricFence;

    @Autowired
    private DaasPlatformTokenHelper tokenHelper;

    @Autowired
    private RedisTemplate redisTemplate;

    @BeforeEach
    void forgetToken() {
        // Deleting the cached token keeps tokens from earlier tests, including the fake token
        // planted in refusedDataRequestEndsInTheJobsError, out of the next test.
        redisTemplate.delete(DaasPlatformTokenHelper.ACCESS_TOKEN);
    }

    @Test
    void realtimeCountsTheLatestHour() {
        // The server counts only records of the latest day-and-hour in the file, so the expected
        // total depends on that hour alone.
        assertEquals(3L, electricFence.getRealtimeData("S001").getData().getTotal());
    }

    @Test
    void genderCountsDistinctPersonsOfTheDays() {
        // Within the inclusive day range the server counts distinct person ids per gender, so a
        // person seen in several hours counts once.
        EleFenGendarDataDTO gender = electricFence.getGendarData("S001", "2026-12-01", "2026-12-01").getData();
        assertEquals(3L, gender.getMaleNum());
        assertEquals(2L, gender.getFemaleNum());
    }

    @Test
    void ageGroupsOfTheDays() {
        List<EleFenAgeDataDTO> ages = electricFence.getAgeData("S001", "2026-12-01", "2026-12-01").getData();
        // Groups arrive in the server's sorted order of the group code, and the expected list
        // keeps that order.
        assertEquals(List.of("2=2", "3=1", "4=1", "5=1"),
                ages.stream().map(a -> a.getType() + "=" + a.getNum()).collect(Collectors.toList()));
    }

    @Test
    void citiesMostFirst() {
        // Over two days each person counts once per city, and the server sorts by count
        // descending, so the first entry is the largest.
        List<EleFenCityDataDTO> cities = electricFence.getTouristCity("S001", "2026-12-01", "2026-12-02").getData();
        assertEquals(5, cities.size());
        assertEquals("杭州市", cities.get(0).getCityName());
        assertEquals(3L, cities.get(0).getNum());
    }

    @Test
    void provincesMostFirst() {
        List<EleFenProvinceDataDTO> provinces = electricFence.getTouristProvince("S001", "2026-12-01", "2026-12-02").getData();
        // The expected counts strictly descend, matching the server's sort by count.
        assertEquals(List.of("浙江省=4", "江苏省=2", "上海市=1"),
                provinces.stream().map(p -> p.getProvinceName() + "=" + p.getNum()).collect(Collectors.toList()));
    }

    @Test
    void distributionOfAnHourAndItsFlowFromTheHourBefore() {
        // The server answers hour 10 by comparing person sets with hour 9, or with hour 23 of the
        // previous day when the hour is 0. For example, 4 persons now with 2 coming in and 1 going
        // out means 2 stayed, so hour 9 held 3.
        EleFenDisDataDTO dis = electricFence.getDistribution("S001", "2026-12-01", 10).getData();
        assertEquals(List.of(4L, 2L, 2L, 2L, 1L, 4L),
                List.of(dis.getTotalNum(), dis.getLiveNum(), dis.getFlowNum(), dis.getInNum(), dis.getOutNum(), dis.getLastNum()));
    }

    @Test
    void tokenIsFetchedOnceAndReusedFromRedis() {
        // Each token fetch from the server returns a new random UUID. Equality with the first
        // cached value therefore proves that the later service call and the direct helper call
        // both reused the token from Redis.
        electricFence.getRealtimeData("S001");
        Object cached = redisTemplate.opsForValue().get(DaasPlatformTokenHelper.ACCESS_TOKEN);
        assertNotNull(cached);
        electricFence.getGendarData("S001", "2026-12-01", "2026-12-02");
        assertEquals(cached, tokenHelper.getAccessToken());
    }

    @Test
    void refusedTokenRequestFailsAndLeavesTheLockFree() {
        // The secret is swapped through the Lombok setter and restored in finally. Otherwise a
        // failed assertion would leave a wrong secret in the Spring context that later tests
        // share.
        String secret = tokenHelper.getSecret();
        tokenHelper.setSecret("wrong-secret");
        try {
            UnifiedException e = assertThrows(UnifiedException.class, () -> tokenHelper.getAccessToken());
            assertEquals("获取accesstoken失败", e.getMessage());
            // The service call fails as well, so a refused token request reaches callers as
            // UnifiedException and not as a null token.
            assertThrows(UnifiedException.class, () -> electricFence.getRealtimeData("S001"));
        } finally {
            tokenHelper.setSecret(secret);
        }
        // If the helper still held the lock after the failure, this acquire would be refused.
        // Releasing with the same value "test" frees the lock again.
        assertTrue(DistributedLock.getLock(DaasPlatformTokenHelper.ACCESS_TOKEN, "test", 30));
        DistributedLock.releaseLock(DaasPlatformTokenHelper.ACCESS_TOKEN, "test");
    }

    @Test
    void refusedDataRequestEndsInTheJobsError() {
        // Plants a token the server never issued. The cache hit skips a fresh fetch, the server
        // then refuses the data request, and the service throws its own fixed message instead of
        // the server's.
        redisTemplate.opsForValue().set(DaasPlatformTokenHelper.ACCESS_TOKEN, "not-issued");
        UnifiedException e = assertThrows(UnifiedException.class, () -> electricFence.getDistribution("S001", "2026-12-01", 10));
        assertEquals("获取人口分布统计数据失败", e.getMessage());
    }
}
