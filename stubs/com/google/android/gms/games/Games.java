// Stand-in for the Play Games entry point: a() achievements, b() leaderboards.
package com.google.android.gms.games;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static AchievementsClient a(Context context, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient b(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
