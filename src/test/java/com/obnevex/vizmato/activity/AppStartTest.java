/*
 * Checks under Robolectric that the app starts as its own application class with a context
 * available, that the launcher intent resolves to the main activity, and that this activity shows
 * the record button while one activity is counted. It also checks that two transition ids read by
 * reflection hold fixed values that the resource table maps back to the same entry names.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.widget.Button;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheApplicationAndShowsHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DZDazzleApplication);
        assertNotNull(DZDazzleApplication.getAppContext());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(DZMainActivity.class.getName(), info.activityInfo.name);

        // The preference is written before the activity is built, so its setup already reads
        // welcomeScreen as true and the home layout with the record button can be found.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreen", true).apply();
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        assertEquals("Record", ((Button) home.findViewById(R.id.home_record)).getText().toString());
        // Only the one activity built here is alive, so the application's count must be exactly 1.
        assertEquals(1, DZDazzleApplication.getActivityCount());
    }

    @Test
    public void handWrittenTransitionIdsResolveInTheResourceTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // read by reflection: the transition class files name R$id as a nested class (see build notes)
        Class<?> rId = Class.forName("android.support.transition.R$id");
        int current = rId.getField("transition_current_scene").getInt(null);
        int cache = rId.getField("transition_scene_layoutid_cache").getInt(null);
        // Both the exact values and the reverse lookup below are asserted, so the hand-written ids
        // and the resource table must change together or this fails.
        assertEquals(2131623948, current);
        assertEquals(2131623949, cache);
        assertEquals("transition_current_scene", res.getResourceEntryName(current));
        assertEquals("transition_scene_layoutid_cache", res.getResourceEntryName(cache));
    }
}
