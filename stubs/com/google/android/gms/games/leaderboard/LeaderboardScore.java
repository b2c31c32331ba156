/* Stand-in for Google Play Games, sign-in and Tasks, which no registry here serves: see README. */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
