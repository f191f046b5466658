package com.valdanix.luqiao.dingtalk.app.utils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

/**
 * Redis分布式锁; the Spring bean hands Redis to the static methods.
 */
@Component
public class DistributedLock {

    /**
     * Lock keys are kept apart from data keys of the same name.
     */
    private static final String LOCK_PREFIX = "lock:";

    private static final DefaultRedisScript<Long> RELEASE_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    private static StringRedisTemplate stringRedisTemplate;

    public DistributedLock(StringRedisTemplate stringRedisTemplate) {
        DistributedLock.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * Takes the lock only when nobody holds it.
     */
    public static boolean getLock(String key, String value, long expireSeconds) {
        Boolean locked = stringRedisTemplate.opsForValue().setIfAbsent(LOCK_PREFIX + key, value, expireSeconds, TimeUnit.SECONDS);
        return Boolean.TRUE.equals(locked);
    }

    /**
     * Frees the lock only while it still holds the given value.
     */
    public static void releaseLock(String key, String value) {
        stringRedisTemplate.execute(RELEASE_SCRIPT, Collections.singletonList(LOCK_PREFIX + key), value);
    }
}
