/*
 * Builds the SOS payload from medical data and the last location and POSTs it as JSON, retrying
 * across numbered hosts. sendSos fills a map, putting defaults in for missing fields, and
 * serializes it once. It then loops: each attempt picks a host from buildUrl, writes the body, and
 * counts a 200 response with status ok as sent. Sleeping and network I/O happen on the calling
 * thread, so on Android it must run off the main thread, as AlertSendTask does.
 */
package com.dallarix.realsafetechnology;

import android.app.Activity;
import android.location.Location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

class AlertSender {
    private Activity activity;

    AlertSender(Activity activity){
        this.activity = activity;
    }

    /**
     * Host choice by attempt: 0 and 1 give host 1, 2 gives host 2, 3 gives host 3, 4 gives host 2,
     * 5 gives host 1 and 6 gives host 3. The loop always returns by i = 1, since every integer is
     * divisible by 1, so i never reaches 0.
     */
    private URL buildUrl(int attempt) throws MalformedURLException {
        if (attempt == 0) {
            return new URL("https://r1.service.example/v1/sos");
        }

        for (int i = 3; i >= 0; i--) {
            if ((attempt % i) == 0) {
                return new URL("https://r"+ i + ".service.example/v1/sos");
            }
        }

        return new URL("https://r1.service.example/v1/sos");
    }

    boolean sendSos(String clientUserId, RSTMedicalData medicalData, Location location, int numberOfAlertRetries) {
        Boolean sent = false;

        Location sentLocation = location;
        // Without a fix a fresh Location is sent, so latitude, longitude and GPS time come from
        // that object rather than from a real position.
        if (sentLocation == null) {
            sentLocation = new Location("");
        }

        Date gps_time = new Date(sentLocation.getTime());
        Date dob = medicalData.birthDate;
        // A missing birth date is replaced by the current time so the formatter always has a
        // value.
        if (dob == null) {
            dob = new Date();
        }

        String gender = medicalData.gender;
        if (gender == null || gender.isEmpty()) {
            gender = "undefined";
        }

        String allergies = medicalData.allergies;
        if (allergies == null || allergies.isEmpty()) {
            allergies = "undefined";
        }

        String other = medicalData.other;
        if (other == null || other.isEmpty()) {
            other = "undefined";
        }

        String phone = medicalData.phoneNumber;
        if (phone == null || phone.isEmpty()) {
            phone = "undefined";
        }

        String name = String.format("%s %s", medicalData.firstName, medicalData.lastName);
        Date incidentTime = new Date();

        // All timestamps are rendered in GMT, and the trailing Z is a literal that matches that
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        HashMap<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("date_of_birth", sdf.format(dob));
        data.put("phone", phone);
        data.put("incident_time", sdf.format(incidentTime));
        data.put("latitude", sentLocation.getLatitude());
        data.put("longitude", sentLocation.getLongitude());
        data.put("gender", gender);
        data.put("gps_time", sdf.format(gps_time));
        data.put("blood_type", MedicalLabels.bloodTypeLabel(medicalData.bloodType));
        data.put("diabetic", MedicalLabels.diabeticLabel(medicalData.diabetic));
        data.put("allergies", allergies);
        data.put("other_medical", other);

        JSONObject jsonObject = new JSONObject(data);
        String jsonData = jsonObject.toString();

        // always makes at least one attempt
        int tries = 0;
        // numberOfAlertRetries counts total attempts, not extra ones: a value of 3 gives tries 0,
        // 1 and 2.
        do {
            try {
                // wait 2 seconds on subsequent tries
                if (tries != 0) {
                    Thread.sleep(2000);
                }

                HttpURLConnection urlConnection = (HttpURLConnection) buildUrl(tries).openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Authorization", "Bearer " + clientUserId);
                urlConnection.setReadTimeout(15000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Content-Length counts the UTF-8 bytes written below.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(jsonData.getBytes("UTF-8").length));

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(jsonData);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();

                // A 200 whose body parses and has a status field ends the loop, with sent true
                // only for ok. If parsing or the status lookup throws, the catch below moves on to
                // the next attempt instead.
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

                    String statusPass = json.getString("status");
                    sent = statusPass.equals("ok");
                    break;
                } else {
                    // A non-200 response releases the connection and falls through to the next
                    // attempt.
                    urlConnection.disconnect();
                }
            } catch(Exception e) {
            }

            // Exceptions from sleeping, connecting, writing or parsing are swallowed, so each
            // failure just costs one attempt and leaves sent unchanged.
            tries = tries + 1;
        } while (tries < numberOfAlertRetries);

        return sent;
    }
}
