package com.dallarix.realsafetechnology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenVerifierTest {
    private static final String TOKEN = "{\"client_user_id\":\"u-7\",\"expires\":\"2099-01-02T03:04:05Z\","
            + "\"options\":[\"sos\"],\"territories\":[\"GB\",\"IE\"],\"status\":\"ok\"}";

    @Test
    public void parseTokenNeedsEveryField() throws Exception {
        TokenInfo info = TokenVerifier.parseToken(new JSONObject(TOKEN));
        assertEquals("u-7", info.clientUserId);
        assertEquals("2099-01-02T03:04:05Z", info.expires);
        assertArrayEquals(new String[] {"sos"}, info.options);
        assertArrayEquals(new String[] {"GB", "IE"}, info.territories);
        assertEquals("ok", info.status);

        for (String field : Arrays.asList("client_user_id", "expires", "options", "territories", "status")) {
            JSONObject json = new JSONObject(TOKEN);
            json.remove(field);
            assertNull(field, TokenVerifier.parseToken(json));
        }
    }

    @Test
    public void onlyAnOkTokenNotYetExpiredAuthorizes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<RSTActivationState> states = new ArrayList<>();
        ActivationTask task = new ActivationTask(new RSTConfiguration(), new TokenVerifier(activity),
                (state, token) -> states.add(state));

        task.handleActivationResult(TokenVerifier.parseToken(new JSONObject(TOKEN)));
        task.handleActivationResult(TokenVerifier.parseToken(new JSONObject(TOKEN.replace("2099", "2001"))));
        task.handleActivationResult(TokenVerifier.parseToken(new JSONObject(TOKEN.replace("\"ok\"", "\"unpaid\""))));
        task.handleActivationResult(TokenVerifier.parseToken(new JSONObject(TOKEN.replace("T03", " 03"))));
        task.handleActivationResult(null);

        assertEquals(Arrays.asList(RSTActivationState.authorized, RSTActivationState.unauthorized,
                RSTActivationState.unauthorized, RSTActivationState.error, RSTActivationState.error), states);
    }
}
