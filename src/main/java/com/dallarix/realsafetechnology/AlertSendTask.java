/*
 * Sends the SOS for the first medical record off the UI thread. Then, on the UI thread, it reports
 * the outcome through emergencyAlert, logs it and stops monitoring. In testing mode no request is
 * made and the send counts as successful.
 */
package com.dallarix.realsafetechnology;

import android.os.AsyncTask;

class AlertSendTask extends AsyncTask<RSTMedicalData, Void, Boolean> {
    private String userToken = "";
    private RealsafeTechnology realSafe;

    AlertSendTask(String token, RealsafeTechnology realSafe)
    {
        this.realSafe = realSafe;
        this.userToken = token;
    }

    protected Boolean doInBackground(RSTMedicalData... medicalInfos) {

        if (realSafe.configuration.mode == RSTMode.testing){
            return true;
        }

        return realSafe.sosSender.sendSos(
                userToken,medicalInfos[0],
                realSafe.currentLocation,
                realSafe.configuration.numberOfAlertRetries
        );
    }

    protected void onPostExecute(Boolean alertSent) {
        realSafe.emergencyAlert.realSafe(realSafe, alertSent, null);
        realSafe.logger.realSafe(this.realSafe, "--- ALERT SEND: " + alertSent + " ---");
        realSafe.stopMonitoring();
    }
}
