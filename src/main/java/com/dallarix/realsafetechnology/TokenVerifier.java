/*
 * Checks a user token against the verify service and keeps the last good answer on disk. verify
 * sends a GET with the token as the bearer credential, cycling hosts through buildUrl with a
 * two-second pause between attempts. The first 200 response is parsed into TokenInfo, saved to
 * token.json and returned. If every attempt fails, it returns whatever TokenStore loads from that
 * file. Network I/O and sleeping happen on the calling thread, so this must run off Android's main
 * thread.
 */
package com.dallarix.realsafetechnology;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

class TokenVerifier {
    private Activity activity;

    TokenVerifier(Activity activity){
        this.activity = activity;
    }

    /**
     * Uses the same host rotation as the alert sender: attempts 0 and 1 use host 1, 2 uses host 2,
     * 3 uses host 3 and 4 uses host 2. The loop returns by i = 1, so i never reaches 0.
     */
    private URL buildUrl(int attempt) throws MalformedURLException {
        if (attempt == 0) {
            return new URL("https://r1.service.example/v1/verify");
        }

        for (int i = 3; i >= 0; i--) {
            if ((attempt % i) == 0) {
                return new URL("https://r"+ i + ".service.example/v1/verify");
            }
        }

        return new URL("https://r1.service.example/v1/verify");
    }

    TokenInfo verify(String clientUserId, int numberOfAlertRetries) {
        TokenInfo savedTokenInfo = null;

        // always makes at least one attempt
        int tries = 0;
        // numberOfAlertRetries counts total attempts: a value of 3 gives requests on tries 0, 1
        // and 2.
        do {
            try {
                // wait 2 seconds on subsequent tries
                if (tries != 0) {
                    Thread.sleep(2000);
                }

                HttpURLConnection urlConnection = (HttpURLConnection) buildUrl(tries).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + clientUserId);

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder sb = new StringBuilder();
                    InputStreamReader is = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(is);

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    reader.close();

                    JSONObject json = new JSONObject(sb.toString());
                    // A body missing a required key makes parseToken return null, and that null is
                    // then passed to TokenStore and returned as the result.
                    savedTokenInfo = TokenVerifier.parseToken(json);
                    TokenStore.saveObject(this.activity, savedTokenInfo, "token.json");

                    return savedTokenInfo;
                } else {
                    urlConnection.disconnect();
                }
            } catch(Exception e) {
            }

            // Exceptions, including one from a body that is not JSON, are swallowed and cost one
            // attempt.
            tries = tries + 1;
        } while (tries < numberOfAlertRetries);

        // Fall back to the last saved token
        return (TokenInfo) TokenStore.loadObject(this.activity, "token.json");
    }

    /**
     * Every field is required: getString and getJSONArray throw on a missing key, the exception is
     * printed, and the whole result is null rather than partly filled.
     */
    public static TokenInfo parseToken(JSONObject json) {
        TokenInfo tokenInfoParsed = null;

        try {
            TokenInfo tokenInfo = new TokenInfo();

            tokenInfo.clientUserId  = json.getString("client_user_id");
            tokenInfo.expires       = json.getString("expires");
            tokenInfo.options       = TokenVerifier.parseStringArray(json.getJSONArray("options"));
            tokenInfo.territories   = TokenVerifier.parseStringArray(json.getJSONArray("territories"));
            tokenInfo.status        = json.getString("status");

            tokenInfoParsed = tokenInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return tokenInfoParsed;

    }

    /**
     * A null array gives null; otherwise each element is read with optString, so elements that are
     * not strings are converted rather than failing.
     */
    public static String[] parseStringArray(JSONArray optionsJsonArray) {
        String[] stringArray = null;
        if (optionsJsonArray != null) {

            int length = optionsJsonArray.length();
            stringArray = new String[length];

            for (int i = 0; i < length; i++) {
                stringArray[i] = optionsJsonArray.optString(i);
            }
        }

        return stringArray;
    }
}
