/*
 * Keeps two persistent counters in the given preferences. On each bump it reports whether the new
 * value hits one of a fixed set of thresholds, and turns a match into that achievement's string
 * from the activity's resources.
 */
package com.elberen.kfs.app;

import android.app.Activity;
import android.content.SharedPreferences;

import com.elberen.kfs.R;

/**
 * Counts finished rounds (babak) and clean sweeps (sapu bersih) and names the achievement that a
 * count has just reached.
 */
public class AchievementChecker {
    private Activity activity;
    private SharedPreferences prefs;

    public AchievementChecker(Activity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    public String checkBabakAchievement() {
        return count("num_babak", new int[]{3, 15, 30},
                new int[]{R.string.achievement_babak_3, R.string.achievement_babak_15, R.string.achievement_babak_30});
    }

    public String checkSapuAchievement() {
        return count("num_sapu", new int[]{1, 5, 10},
                new int[]{R.string.achievement_sapu_bersih_1, R.string.achievement_sapu_bersih_5, R.string.achievement_sapu_bersih_10});
    }

    /**
     * Adds one to the count under key. Returns the id whose threshold the count now equals, else
     * "no".
     */
    private String count(String key, int[] thresholds, int[] achievementIds) {
        // Every call raises the count by one, even past the last threshold; an absent key starts
        // from 0, so the first call stores 1. commit writes synchronously, so the new value is
        // saved before the method returns.
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).commit();
        // Only an exact match fires. For rounds, the third call returns the 3-round string and the
        // fourth returns "no", so each achievement is reported only on the call that reaches it.
        for (int i = 0; i < thresholds.length; i++) {
            if (count == thresholds[i]) {
                return activity.getString(achievementIds[i]);
            }
        }
        return "no";
    }
}
