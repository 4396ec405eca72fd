// Stand-in for a Play Games leaderboard entry: the score as text.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    String getDisplayScore();
}
