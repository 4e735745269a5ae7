// Stand-in for Google Play Games services' Games entry point: sign-out and leaderboards kept in
// memory for each client, with no server behind them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class Games {

    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private Games() {
    }

    /** Ends the player's session: the client is no longer connected. */
    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static final class Leaderboards {

        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
        public static final String EXTRA_BEST_SCORE = "best_score";

        private static final Map<GoogleApiClient, Map<String, Long>> BEST_SCORES = new WeakHashMap<>();

        private Leaderboards() {
        }

        /** Shows the leaderboard: its id and, once a score is in, its best score as extras. */
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            // No connection check here; the real call throws IllegalStateException for a
            // disconnected client.
            Intent intent = new Intent(ACTION_SHOW_LEADERBOARD)
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            Long best = bestScores(client).get(leaderboardId);
            if (best != null)
                intent.putExtra(EXTRA_BEST_SCORE, best.longValue());
            return intent;
        }

        /**
         * Keeps the leaderboard's best score: a lower one does not replace it. Like the real
         * client, a disconnected one refuses with an IllegalStateException.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (!client.isConnected())
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            bestScores(client).merge(leaderboardId, score, Math::max);
        }

        private static Map<String, Long> bestScores(GoogleApiClient client) {
            return BEST_SCORES.computeIfAbsent(client, key -> new HashMap<>());
        }
    }
}
