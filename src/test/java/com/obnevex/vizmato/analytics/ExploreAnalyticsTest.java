/*
 * Checks that ExploreAnalytics counts events under their display names in the SharedPreferences
 * file named by ExploreCounters, keeps the latest detail beside a count, and that clearCounters
 * sets the counts back to zero.
 */
package com.obnevex.vizmato.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreAnalyticsTest {

    @Test
    public void eventsCountUnderTheirNamesAndClearResetsThem() {
        Context context = RuntimeEnvironment.getApplication();
        ExploreAnalytics analytics = ExploreAnalytics.getInstance(context);
        // Opens the same preferences file the counters write to, so the assertions read the stored
        // values directly.
        SharedPreferences counts = context.getSharedPreferences(ExploreCounters.PREFERENCES_NAME, Context.MODE_PRIVATE);

        analytics.recordThemeUsed("Chaplin");
        analytics.recordThemeUsed("Haunted");
        analytics.recordSessionStart();
        analytics.trackSignIn();
        assertEquals(2, counts.getInt("Themes Used Count", 0));
        assertEquals(2, counts.getInt("Theme Used", 0));
        // The details key keeps only the last theme passed, so "Haunted" replaces "Chaplin" while
        // the count still reaches 2.
        assertEquals("Haunted", counts.getString("Theme Used" + ExploreCounters.DETAILS_SUFFIX, null));
        assertEquals(1, counts.getInt("Session Start", 0));

        analytics.clearCounters();
        assertEquals(0, counts.getInt("Themes Used Count", 0));
    }
}
