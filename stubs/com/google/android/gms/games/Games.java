// Stand-in for Google Play games leaderboards: scores are logged, and the leaderboard screen is an
// Intent that carries the leaderboard's id.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final class Leaderboards {
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.d("Games", "submitScore " + leaderboardId + " " + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }
}
