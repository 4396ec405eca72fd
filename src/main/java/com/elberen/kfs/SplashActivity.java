/*
 * Splash screen that plays two slide-in animations, gives the device a persistent numeric id, and
 * fetches a remote JSON config when more than "interval_hit" seconds have passed since the last
 * successful fetch. A valid config stores update-notice and house-ad settings in the "datamain"
 * and "dataad" preferences that MainMenu reads. goToNextScreen can be reached from the fetch
 * result, a 15-second timeout, the back button, or directly when no fetch is due; the navigated
 * flag lets only the first call act. It starts LoadQuestionsTask and opens TutorialActivity while
 * "first_run" is set, or MainMenu otherwise.
 */
package com.elberen.kfs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;
import com.elberen.kfs.app.LoadQuestionsTask;
import com.elberen.kfs.util.ViewAnimations;
import com.elberen.kfs.util.AppConfig;
import com.elberen.kfs.util.HttpClient;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FullScreenActivity {

    /**
     * Current time in 100 ms units, fixed when the class loads. For example, 123456789 ms becomes
     * 1234567. It is saved as "myID" only when no id is stored yet.
     */
    private static long seedId = System.currentTimeMillis() / 100L;
    private long userId;
    private SharedPreferences dataPrefs, adPrefs;
    private boolean navigated = false;

    void fetchRemoteConfig() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                // attempt remote request
                JSONObject response = null;
                HttpClient http = new HttpClient();
                try {
                    // A saved "default_url" overrides AppConfig.configUrl. Only
                    // MalformedURLException is caught; a null response makes applyRemoteConfig
                    // skip saving and just navigate.
                    response = http.fetchJson(dataPrefs.getString("default_url", AppConfig.configUrl) + "?id=" + userId, null);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }


                AppConfig.log(dataPrefs.getString("default_url", AppConfig.configUrl) + "?id=" + userId);
                AppConfig.log(response);
                return response;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                applyRemoteConfig(jsonObject);

            }
        }.execute();
    }

    /**
     * Requires both "main" and "ads" objects and every listed key. A missing one throws before
     * either editor is applied, so nothing is saved. "last_hit" is stored only on success, so a
     * failed fetch is retried on the next launch. A "defaultUrl" of "-" keeps the current URL.
     */
    void applyRemoteConfig(JSONObject json) {
        JSONObject main, ads;
        if (json!= null) {
            try {
                main = json.getJSONObject("main");
                ads = json.getJSONObject("ads");
                SharedPreferences.Editor dataEditor = dataPrefs.edit();
                SharedPreferences.Editor adEditor = adPrefs.edit();
                dataEditor.putString("updateNotice", main.getString("updateNotice"));
                dataEditor.putString("updateMessage", main.getString("updateMessage"));
                adEditor.putString("houseAds", ads.getString("houseAds"));
                adEditor.putString("houseImage", ads.getString("houseImage"));
                adEditor.putString("houseType", ads.getString("houseType"));
                adEditor.putString("houseUrl", ads.getString("houseUrl"));

                dataEditor.putLong("last_hit", System.currentTimeMillis() / 1000L);
                if (!main.getString("defaultUrl").equalsIgnoreCase("-")) {
                    dataEditor.putString("default_url", main.getString("defaultUrl"));
                }

                dataEditor.apply();
                adEditor.apply();
                goToNextScreen();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        goToNextScreen();
    }

    private Handler handler;
    /**
     * The timeout is cancelled first, and navigated guards the case where both the fetch result
     * and the timeout arrive.
     */
    void goToNextScreen() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!navigated) {
            navigated = true;
            new LoadQuestionsTask(getApplicationContext(), dataPrefs).execute();
            Intent gameintent;
            boolean firstLaunch = dataPrefs.getBoolean("first_run", true);
            if (firstLaunch) {
                // On first launch the fetch interval becomes 259200 seconds (three days) instead
                // of the default 86400 (one day).
                dataPrefs.edit().putLong("interval_hit", 259200L).commit();
                dataPrefs.edit().putBoolean("inter_babak", true).commit();

                gameintent = new Intent(SplashActivity.this,TutorialActivity.class);
            } else {
                gameintent = new Intent(SplashActivity.this, MainMenu.class);
            }
            startActivity(gameintent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        goToNextScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(this);

        dataPrefs = getSharedPreferences("datamain", MODE_PRIVATE);
        adPrefs = getSharedPreferences("dataad", MODE_PRIVATE);

        ViewAnimations.slideIn(findViewById(R.id.imageView1), 500, "down");
        ViewAnimations.slideIn(findViewById(R.id.textView1), 1000, "up");

        userId = dataPrefs.getLong("myID", 0);
        if (userId == 0) {
            dataPrefs.edit().putLong("myID", seedId).commit();
            userId = seedId;
        }

        // "last_hit" defaults to 0, so the first launch always fetches. Example: with an
        // 86400-second interval and a fetch 1000 s ago, the fetch is skipped and navigation is
        // immediate.
        long interval_hit = dataPrefs.getLong("interval_hit", 86400L);
        long elapsed = System.currentTimeMillis() / 1000L - dataPrefs.getLong("last_hit", 0L);
        if (elapsed > interval_hit) {
            fetchRemoteConfig();
            handler = new Handler();
            // Navigation is forced after 15000 ms if the fetch has not finished by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNextScreen();
                }
            }, 15000L);
            return;
        }
        goToNextScreen();

    }
}
