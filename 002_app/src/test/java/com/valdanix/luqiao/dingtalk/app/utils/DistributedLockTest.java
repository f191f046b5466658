package com.valdanix.luqiao.dingtalk.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.luqiao.dingtalk.app.helper.DaasPlatformTokenHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

@SpringBootTest(properties = "spring.config.additional-location=file:../stubs/application.yml")
class DistributedLockTest {

    private static final String KEY = "DistributedLockTest";

    @Autowired
    private RedisTemplate redisTemplate;

    @AfterEach
    void release() {
        DistributedLock.releaseLock(KEY, "owner");
    }

    @Test
    void heldLockRefusesOthersAndOnlyItsOwnerFreesIt() {
        assertTrue(DistributedLock.getLock(KEY, "owner", 30));
        assertFalse(DistributedLock.getLock(KEY, "other", 30));

        DistributedLock.releaseLock(KEY, "other");
        assertFalse(DistributedLock.getLock(KEY, "other", 30));

        DistributedLock.releaseLock(KEY, "owner");
        assertTrue(DistributedLock.getLock(KEY, "owner", 30));
    }

    @Test
    void lockAndCachedValueOfOneNameStayApart() {
        String name = DaasPlatformTokenHelper.ACCESS_TOKEN + "_" + KEY;
        redisTemplate.opsForValue().set(name, "cached");
        try {
            assertTrue(DistributedLock.getLock(name, "owner", 30));
            assertEquals("cached", redisTemplate.opsForValue().get(name));
        } finally {
            DistributedLock.releaseLock(name, "owner");
            redisTemplate.delete(name);
        }
    }
}
