// Stand-in for the Play Games achievements client: keeps the unlocked ids (per running Application).
package com.google.android.gms.games;

import android.app.ActivityThread;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    private static Object owner;
    private static Set<String> unlocked;

    private static synchronized Set<String> unlocked() {
        Object app = ActivityThread.currentApplication();
        // Cleared per new Application, so tests start empty; real unlocks stay with the player.
        if (owner != app) {
            owner = app;
            unlocked = new HashSet<>();
        }
        return unlocked;
    }

    public void unlock(String id) {
        unlocked().add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(true, new Intent("stub.google.games.SHOW_ACHIEVEMENTS"));
    }

    public boolean isUnlocked(String id) {
        return unlocked().contains(id);
    }
}
