/*
 * Integration tests that start the full Spring context and drive DingTalkApiImpl against the
 * open-platform server named in the extra configuration. Results are checked through that server's
 * own endpoints rather than through mocks. ticketFor asks the server directly for a jsapi ticket,
 * which also shows whether a token is accepted. DingTalkHelper is injected alongside the service
 * to read its url and to fetch tokens independently.
 */
package com.valdanix.luqiao.dingtalk.app.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdanix.luqiao.dingtalk.api.dto.DingtalkUserGetResponse;
import com.valdanix.luqiao.dingtalk.api.dto.JsApiConfigResult;
import com.valdanix.luqiao.dingtalk.api.exception.UnifiedException;
import com.valdanix.luqiao.dingtalk.app.helper.DingTalkHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.web.client.RestTemplate;

/**
 * Runs against stubs/DingTalkOpenPlatform.java with the users of stubs/users.csv.
 */
@SpringBootTest(properties = "spring.config.additional-location=file:../stubs/application.yml")
class DingTalkApiImplTest {

    @Autowired
    private DingTalkApiImpl dingTalk;

    @Autowired
    private DingTalkHelper dingTalkHelper;

    /**
     * Bypasses the SDK with a plain RestTemplate and returns the raw JSON as a map.
     */
    private Map<?, ?> ticketFor(String accessToken) {
        return new RestTemplate().getForObject(dingTalkHelper.getUrl() + "get_jsapi_ticket?access_token=" + accessToken, Map.class);
    }

    @Test
    void accessTokenIsOneThatTheOpenPlatformIssued() {
        String token = dingTalk.getAccessToken().getData();
        // A real token gets errcode 0, while the same token with one character appended gets a
        // different code. This shows the server checks the token and does not accept any non-empty
        // string.
        assertEquals(0, ticketFor(token).get("errcode"));
        assertEquals(40014, ticketFor(token + "x").get("errcode"));
    }

    @Test
    void jsApiConfigIsSignedWithTheTicket() throws Exception {
        JsApiConfigResult config = dingTalk.getJsApiConfig("http://page.example/a?b=1").getData();
        // The rebuilt signature only matches if the server hands the same ticket to this second,
        // independently fetched token.
        String ticket = (String) ticketFor(dingTalkHelper.getAccessToken()).get("ticket");
        // Rebuilds the signed text from the returned nonce and timestamp, with the page URL
        // spelled exactly as it was passed in.
        String plain = "jsapi_ticket=" + ticket + "&noncestr=" + config.getNonceStr() + "&timestamp=" + config.getTimeStamp()
                + "&url=http://page.example/a?b=1";
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8))),
                config.getSignature());
        // Both values must come unchanged from the agent-id and corp-id settings.
        assertEquals(List.of("1000001", "stub-corp"), List.of(config.getAgentId(), config.getCorpId()));
    }

    @Test
    void userDetailOfAKnownCode() {
        DingtalkUserGetResponse user = dingTalk.getUserDetail("auth-code-zhang").getData();
        assertEquals(List.of("user001", "张三", "13800000001", "A001"),
                List.of(user.getUserid(), user.getName(), user.getMobile(), user.getJobnumber()));
        assertEquals(List.of(1L, 2L), user.getDepartment());
    }

    @Test
    void unknownCodeEndsInThePlatformsError() {
        // An unknown code must end in UnifiedException that carries the server's own error text
        // unchanged.
        UnifiedException e = assertThrows(UnifiedException.class, () -> dingTalk.getUserDetail("no-such-code"));
        assertEquals("unknown auth code", e.getMessage());
    }
}
