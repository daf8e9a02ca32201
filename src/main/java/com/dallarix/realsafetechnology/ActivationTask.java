/*
 * Verifies an activation token on a background thread and reports the outcome to a listener as an
 * activation state. doInBackground passes the first argument and the configured alert retry count
 * to the verifier. onPostExecute then classifies the returned TokenInfo on the main thread. The
 * state is authorized only when the status is "ok" and the expiry lies in the future. Otherwise it
 * is unauthorized, or error when the result is null or cannot be evaluated.
 */
package com.dallarix.realsafetechnology;

import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class ActivationTask extends AsyncTask<String, Void, TokenInfo> {

    private ActivationListener listener;
    private TokenVerifier client;
    private RSTConfiguration configuration;

    ActivationTask(RSTConfiguration configuration, TokenVerifier client, ActivationListener listener) {
        this.listener = listener;
        this.client = client;
        this.configuration = configuration;
    }

    @Override
    protected void onPreExecute() {
    }

    protected TokenInfo requestActivation(String... strings) {
        // Only the first argument is read, so executing with no arguments throws here.
        return client.verify(strings[0], configuration.numberOfAlertRetries);
    }

    @Override
    protected TokenInfo doInBackground(String... strings) {
        return requestActivation(strings);
    }

    @Override
    protected void onPostExecute(TokenInfo result) {
        handleActivationResult(result);
    }

    protected void handleActivationResult(TokenInfo result) {
        try {
            if (result == null) {
                listener.onStateChanged(RSTActivationState.error, result);
                return;
            }
            // The quoted Z is matched as literal text, so the zone has to be set to GMT explicitly
            // for the time to be read as UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            TimeZone tz = TimeZone.getTimeZone("GMT");
            dateFormat.setTimeZone(tz);

            Date expiry = dateFormat.parse(result.expires);
            Date now = new Date();
            if (result.status.equals("ok") && expiry.after(now)) {
                listener.onStateChanged(RSTActivationState.authorized, result);
            } else {
                listener.onStateChanged(RSTActivationState.unauthorized, result);
            }
        } catch (Exception ex) {
            // Parse failures and null fields both end here, and the non-null result is still
            // handed over.
            listener.onStateChanged(RSTActivationState.error, result);
            ex.printStackTrace();
        }

    }
}
