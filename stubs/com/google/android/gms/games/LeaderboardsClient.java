// Stand-in for the Play Games leaderboards client: keeps the best score per leaderboard id
// (per running Application).
package com.google.android.gms.games;

import android.app.ActivityThread;
import android.content.Intent;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static Object owner;
    private static Map<String, Long> best;

    private static synchronized Map<String, Long> best() {
        Object app = ActivityThread.currentApplication();
        if (owner != app) {
            owner = app;
            best = new HashMap<>();
        }
        return best;
    }

    public void submitScore(String id, long score) {
        Long kept = best().get(id);
        if (kept == null || score > kept) best().put(id, score);
    }

    /**
     * Ignores span and collection, so one best serves all spans; the real client keeps daily,
     * weekly and all-time scores apart.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String id, int span, int collection) {
        final Long kept = best().get(id);
        LeaderboardScore score = kept == null ? null : new LeaderboardScore() {
            @Override
            public String getDisplayScore() {
                return String.valueOf(kept);
            }
        };
        return new Task<>(true, new AnnotatedData<>(score));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<>(true, new Intent("stub.google.games.SHOW_LEADERBOARDS"));
    }
}
