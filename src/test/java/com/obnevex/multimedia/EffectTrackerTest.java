/*
 * Drives EffectTracker over a timeline of two 5000 ms clips and reads back what it wrote. Video
 * effect types come back through getPanAt, colour effect values through getSpeedAt, and audio
 * effects through getFilterValueAt and getOverlayAt. Every conflict the tracker reports goes into
 * a list, so each test can assert the exact sequence of reported types.
 */
package com.obnevex.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.multimedia.timeline.Effect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectTrackerTest {

    private final ClipTimeline timeline = new ClipTimeline();
    /**
     * Types passed to onEffectConflict, in the order reported, compared as a string such as [1,
     * 3].
     */
    private final List<Integer> conflicts = new ArrayList<>();
    private EffectTracker tracker;
    private Effect sticker;

    @Before
    public void setUp() {
        // Clip a covers 0..5000 ms and clip b 5000..10000 ms, so an effect from 1000 to 7000
        // touches both.
        timeline.insertClip(new ClipSegment("a.mp4", 5000), 0);
        timeline.insertClip(new ClipSegment("b.mp4", 5000), 1);
        tracker = new EffectTracker(timeline, new EffectConflictListener() {
            @Override
            public void onEffectConflict(int type) {
                conflicts.add(type);
            }
        });
        // A 4 by 4 bitmap is the overlay content; the tests check it by identity with assertSame.
        sticker = new Effect(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 10, 20, 1f);
    }

    @Test
    public void effectsOpenAndCloseAlongTheTimeline() {
        // A video effect running across the clip boundary is split between the two clips.
        tracker.openVideoEffect(1000, 7, "v");
        tracker.closeVideoEffect(7000);
        tracker.openColorEffect(2000, 104, "c");
        tracker.closeColorEffect(3000);
        tracker.openAudioEffect(6000, 201, sticker);
        tracker.closeAudioEffect(8000, sticker);

        assertEquals(7, timeline.getPanAt(4000));
        assertEquals(7, timeline.getPanAt(6000));
        // At 8000 the video effect from 1000..7000 has ended, so the pan falls back to 0.
        assertEquals(0, timeline.getPanAt(8000));
        assertEquals(104, timeline.getSpeedAt(2500));
        // After the colour effect closes at 3000, the value reads 100 again.
        assertEquals(100, timeline.getSpeedAt(3500));
        assertEquals(201, timeline.getFilterValueAt(7000));
        assertEquals(1, timeline.countAudioEffects());
        // The conflict list is the failure message, so an unexpected report shows its types.
        assertEquals(conflicts.toString(), 0, conflicts.size());
    }

    @Test
    public void effectAndOverlayActiveAtATimeAreFound() {
        tracker.openAudioEffect(6000, 201, sticker);
        // While open, the overlay is not yet placed, but its type is already in force.
        assertNull(timeline.getOverlayAt(7000));
        assertEquals(201, timeline.getFilterValueAt(9000));
        tracker.closeAudioEffect(8000, sticker);

        assertSame(sticker, timeline.getOverlayAt(7000));
        assertNull(timeline.getOverlayAt(9000));
        assertEquals(200, timeline.getFilterValueAt(9000));
        assertSame(sticker, timeline.getAllEffects().get(0));
    }

    @Test
    public void openEffectRunningIntoARecordedOneIsEndedAndReported() {
        tracker.openVideoEffect(6000, 9, "w");
        tracker.closeVideoEffect(7000);
        tracker.openVideoEffect(1000, 7, "v");

        // Playback at 6500 is past the recorded effect's start at 6000, so the effect opened at
        // 1000 is ended and conflict 1 is reported.
        tracker.closeEndedEffects(6500);
        assertEquals("[1]", conflicts.toString());
        // The open effect is written up to the recorded one with its own type, across the clips.
        assertEquals(7, timeline.getPanAt(4000));
        assertEquals(7, timeline.getPanAt(5500));
        // From 6000 the recorded effect 9 still holds, because the open one stopped at its start.
        assertEquals(9, timeline.getPanAt(6500));
    }

    @Test
    public void seekingBackBeforeAnOpenEffectDropsIt() {
        tracker.openVideoEffect(6000, 9, "w");
        // Position 5500 is before the open effect's start at 6000, so it is dropped: nothing is
        // written, and 6500 reads the default 0.
        tracker.closeEndedEffects(5500);
        assertEquals("[1]", conflicts.toString());
        assertEquals(0, timeline.getPanAt(6500));

        tracker.openAudioEffect(1000, 201, sticker);
        tracker.closeAudioEffect(3000, sticker);
        // Effect 202 stays open from 4000 while 203 is tried at 2000, inside the recorded
        // 1000..3000 overlay; only that attempt adds 3.
        tracker.openAudioEffect(4000, 202, sticker);
        // Opening another overlay inside the recorded one is refused.
        tracker.openAudioEffect(2000, 203, sticker);
        assertEquals("[1, 3]", conflicts.toString());
        // The recorded overlay keeps its type 201 at 2000.
        assertEquals(201, timeline.getFilterValueAt(2000));
    }
}
