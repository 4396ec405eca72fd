// Stand-in for a Play Games leaderboard entry: O2() is the score as text.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    String O2();
}
