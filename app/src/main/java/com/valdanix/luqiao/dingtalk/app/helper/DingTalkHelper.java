/*
 * Talks to the DingTalk open platform through its SDK. getAccessToken exchanges the app key and
 * secret for a token. getJsApiConfig fetches a jsapi ticket using a freshly fetched token, then
 * signs it together with a random nonce, the current time and the page URL. Nothing is cached, so
 * each getJsApiConfig call makes two platform requests. Lombok @Data gives the settings getters
 * and setters, which the tests use to read url.
 */
package com.valdanix.luqiao.dingtalk.app.helper;

import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.request.OapiGetJsapiTicketRequest;
import com.dingtalk.api.request.OapiGettokenRequest;
import com.dingtalk.api.response.OapiGetJsapiTicketResponse;
import com.dingtalk.api.response.OapiGettokenResponse;
import com.taobao.api.ApiException;
import com.valdanix.luqiao.dingtalk.api.dto.JsApiConfigResult;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 钉钉开放平台 认证
 *
 */
@Component
@Data
public class DingTalkHelper {

    private static final Logger log = LoggerFactory.getLogger(DingTalkHelper.class);

    /**
     * Must end with "/" since the paths are appended directly.
     */
    @Value("${dingtalk.url}")
    private String url;
    @Value("${dingtalk.app-key}")
    private String appKey;
    @Value("${dingtalk.app-secret}")
    private String appSecret;
    @Value("${dingtalk.agent-id}")
    private String agentId;
    @Value("${dingtalk.corp-id}")
    private String corpId;

    /**
     * 获取钉钉注册应用的凭证
     */
    public String getAccessToken() {
        DefaultDingTalkClient client = new DefaultDingTalkClient(url + "gettoken");
        OapiGettokenRequest request = new OapiGettokenRequest();
        request.setAppkey(appKey);
        request.setAppsecret(appSecret);
        request.setHttpMethod("GET");
        try {
            OapiGettokenResponse response = client.execute(request);
            // A reply the SDK marks unsuccessful still returns from execute rather than throwing,
            // so it is turned into UnifiedException with the platform's own message.
            if (!response.isSuccess()) {
                throw new UnifiedException(response.getErrmsg());
            }
            return response.getAccessToken();
        } catch (ApiException e) {
            // Transport or SDK failures are logged with their stack trace and rethrown unchecked,
            // keeping only the SDK's error message.
            log.error(e.getErrMsg(), e);
            throw new UnifiedException(e.getErrMsg());
        }
    }

    /**
     * 获取钉钉jsapi认证配置: signature = sha1("jsapi_ticket=…&noncestr=…&timestamp=…&url=…")
     */
    public JsApiConfigResult getJsApiConfig(String pageUrl) {
        DefaultDingTalkClient client = new DefaultDingTalkClient(url + "get_jsapi_ticket");
        OapiGetJsapiTicketRequest request = new OapiGetJsapiTicketRequest();
        request.setHttpMethod("GET");
        String ticket;
        try {
            // The token comes from a separate call made just now. If that call fails, its
            // UnifiedException passes through this catch untouched, because it is not an
            // ApiException.
            OapiGetJsapiTicketResponse response = client.execute(request, getAccessToken());
            if (!response.isSuccess()) {
                throw new UnifiedException(response.getErrmsg());
            }
            ticket = response.getTicket();
        } catch (ApiException e) {
            log.error(e.getErrMsg(), e);
            throw new UnifiedException(e.getErrMsg());
        }

        // A random UUID with its four hyphens removed, which leaves 32 hex characters.
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The same millisecond value goes into the signed text and into the result, so the page
        // must send it back unchanged.
        long timeStamp = System.currentTimeMillis();
        // The keys are in alphabetical order and pageUrl is used verbatim, query string included.
        // Any difference in the URL the page later reports breaks the signature.
        String plain = "jsapi_ticket=" + ticket + "&noncestr=" + nonceStr + "&timestamp=" + timeStamp + "&url=" + pageUrl;

        JsApiConfigResult result = new JsApiConfigResult();
        result.setAgentId(agentId);
        result.setCorpId(corpId);
        result.setTimeStamp(timeStamp);
        result.setNonceStr(nonceStr);
        // The signature is the SHA-1 of the UTF-8 text as 40 lowercase hex characters.
        result.setSignature(sha1Hex(plain));
        return result;
    }

    private static String sha1Hex(String plain) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return HexFormat.of().formatHex(digest.digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run.
            throw new UnifiedException(e.getMessage());
        }
    }
}
