/*
 * Supplies the third-party platform's access token, caching it in Redis and requesting a new one
 * over HTTPS only when the cache is empty. On a miss, the caller takes a distributed lock and then
 * reads Redis again, so one lock holder fetches while the others wait and reuse the cached result.
 * The token is stored with a lifetime 200 seconds shorter than the expiry the platform reports.
 */
package com.valdanix.luqiao.dingtalk.app.helper;

import com.valdanix.luqiao.dingtalk.api.dto.EleFenResult;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;
import com.valdanix.luqiao.dingtalk.app.config.HttpsClientRequestFactory;
import com.valdanix.luqiao.dingtalk.app.utils.DistributedLock;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 第三方平台 认证
 *
 */
@Component
@Data
public class DaasPlatformTokenHelper {

    private static final Logger log = LoggerFactory.getLogger(DaasPlatformTokenHelper.class);

    @Value("${eleFence.url}")
    private String url;
    @Value("${eleFence.app-id}")
    private String appId;
    @Value("${eleFence.secret}")
    private String secret;
    @Value("${eleFence.grant-type}")
    private String grantType;

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Built directly here rather than taken from the configured RestTemplate beans.
     */
    private RestTemplate restTemplate = new RestTemplate(new HttpsClientRequestFactory());

    /**
     * This key names both the cached token in Redis and the distributed lock.
     */
    public static String ACCESS_TOKEN = "ELE_FEN_AK";

    public String getAccessToken() {

        String accessToken = null;
        Object ak = redisTemplate.opsForValue().get(ACCESS_TOKEN);

        if (ak == null) {
            // 加锁
            boolean locked = DistributedLock.getLock(ACCESS_TOKEN, "1", 30);
            // Polls every 100 ms until the lock is acquired; an interrupt during the wait ends it
            // with a UnifiedException.
            while (!locked) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                    throw new UnifiedException("获取accesstoken失败/获取锁失败");
                }
                locked = DistributedLock.getLock(ACCESS_TOKEN, "1", 30);
            }
            // Checks Redis again, because another lock holder may have cached a token while this
            // thread was waiting.
            ak = redisTemplate.opsForValue().get(ACCESS_TOKEN);
            if (ak == null) {
                try {

                    // The result is url + "auth/token?app_id=…&secret=…&grant_type=…", so the
                    // configured url must end with a slash.
                    StringBuffer sb = new StringBuffer();
                    sb.append(url);
                    sb.append("auth/token?");
                    sb.append("app_id=");
                    sb.append(appId);
                    sb.append("&secret=");
                    sb.append(secret);
                    sb.append("&grant_type=");
                    sb.append(grantType);
                    EleFenResult<Object> eleFenResult = restTemplate.getForObject(sb.toString(), EleFenResult.class);

                    log.info("eleFenResult status:" + eleFenResult.getStatus());

                    // A status of 0 means success; any other status, or a missing one, is treated
                    // as failure.
                    if (eleFenResult == null || eleFenResult.getStatus() == null || !eleFenResult.getStatus().equals(0)) {
                        throw new UnifiedException("获取token失败");
                    }

                    accessToken = eleFenResult.getAccess_token();

                    // For example, if expires_in is 7200, the token is cached for 7000 seconds.
                    redisTemplate.opsForValue().set(ACCESS_TOKEN, accessToken, eleFenResult.getExpires_in().intValue() - 200, TimeUnit.SECONDS);

                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    // The lock is released before rethrowing, so waiting callers can retry the
                    // fetch.
                    DistributedLock.releaseLock(ACCESS_TOKEN, "1");
                    throw new UnifiedException("获取accesstoken失败");
                }
            } else {
                accessToken = (String) ak;
            }

            // 释放锁
            DistributedLock.releaseLock(ACCESS_TOKEN, "1");
        } else {
            accessToken = (String) ak;
        }
        return accessToken;
    }

}
