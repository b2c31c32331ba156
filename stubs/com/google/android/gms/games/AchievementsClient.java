/* Stand-in for Google Play Games, sign-in and Tasks, which no registry here serves: see README. */
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {
    /** Every unlock, in order. */
    public static final List<String> unlocked = new ArrayList<>();

    public void unlock(String id) {
        // Repeats are recorded; Play Games unlocks each once.
        unlocked.add(id);
    }
}
