// Stand-in for Play Games (not rebuilt): leaderboards keep each id's best score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final class Leaderboards {
        private final Map<String, Long> best = new HashMap<>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Kept only in memory, and the client is ignored, whereas Play Games sends the score
            // to its servers.
            best.merge(leaderboardId, score, Math::max);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId).putExtra("best_score", best.get(leaderboardId));
        }
    }
}
