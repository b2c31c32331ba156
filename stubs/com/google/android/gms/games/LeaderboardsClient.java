/* Stand-in for Google Play Games, sign-in and Tasks, which no registry here serves: see README. */
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/** Keeps the player's score on each leaderboard. */
public class LeaderboardsClient {
    private static final Map<String, Long> scores = new HashMap<>();

    /** Gives no score until one has been submitted. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        Long score = scores.get(leaderboardId);
        return Task.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        // Any score overwrites; Play Games keeps only the best.
        scores.put(leaderboardId, score);
        return Task.forResult(new ScoreSubmissionData());
    }
}
