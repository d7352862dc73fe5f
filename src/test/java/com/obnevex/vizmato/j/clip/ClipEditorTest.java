/*
 * Tests ClipEditor against a real ClipTimeline, a fake player that logs seeks and reports
 * playerPosition, and a listener that logs seeks and clip changes into events, in the order they
 * occur. setUp lays out a.mp4 and b.mp4, 5000 ms each, so every test starts from a 10000 ms
 * timeline. The tests check the timeline's listing, duration, clip bounds, layers and effects
 * after inserts, moves, deletes, cuts and trims.
 */
package com.obnevex.vizmato.j.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.editor.PlayerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipEditorTest {

    private final ClipTimeline timeline = new ClipTimeline();
    private final List<String> events = new ArrayList<>();
    private long playerPosition;
    private ClipEditor editor;

    @Before
    public void setUp() {
        final PlayerHost.Player player = new PlayerHost.Player() {
            @Override
            public void seekTo(long position) {
                events.add("seek " + position);
            }

            @Override
            public long getCurrentPosition(boolean clipTime) {
                return playerPosition;
            }
        };
        editor = new ClipEditor(new PlayerHost() {
            @Override
            public ClipTimeline getTimeline() {
                return timeline;
            }

            @Override
            public Player getPlayer() {
                return player;
            }
        }, new ClipEditorListener() {
            @Override
            public void onSeekTo(long position) {
                events.add("listener seek " + position);
            }

            @Override
            public void onClipsChanged() {
                events.add("changed");
            }
        });
        timeline.insertClip(new ClipSegment("a.mp4", 5000), 0);
        timeline.insertClip(new ClipSegment("b.mp4", 5000), 1);
    }

    @Test
    public void clipsAreInsertedMovedRemovedAndSelected() {
        timeline.insertClip(new ClipSegment("c.mp4", 2000), 1);
        timeline.insertClip(new ClipSegment("empty.mp4", 0), 0);
        // The zero-length clip at index 0 does not appear in the listing, and c.mp4 sits between a
        // and b.
        assertEquals("a.mp4[0:5000]\nc.mp4[5000:7000]\nb.mp4[7000:12000]\n", timeline.toString());

        editor.selectClip(2);
        // Selecting index 2 seeks the player to b.mp4's start at 7000.
        assertEquals("seek 7000", events.get(0));

        // The playhead is in a.mp4, which moves to the end: the listener seeks to its new start.
        playerPosition = 1000;
        editor.repositionClip(0, 2);
        assertEquals("c.mp4[0:2000]\nb.mp4[2000:7000]\na.mp4[7000:12000]\n", timeline.toString());
        assertEquals("listener seek 7000", events.get(1));

        editor.deleteClip(0);
        // Deleting c.mp4 reports a change, leaving b at 0–5000 and a at 5000–10000.
        assertEquals("changed", events.get(2));
        assertEquals(10000, timeline.getDuration());
        assertSame(timeline.getClipByName("a.mp4"), timeline.getClipAt(5000));
    }

    @Test
    public void closedCutShrinksTheTimelineAndUndoRestoresEffects() {
        Effect sticker = new Effect(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 0, 1f);
        // The sticker is an overlay with id 201 from 7000 on, and pan 7 named "v" runs from 4000
        // on.
        timeline.applyEffectRange(7000, -1, true, 201, sticker);
        timeline.applyEffect(8000, 201, sticker);
        timeline.applyEffectRangeByName(4000, -1, true, 7, "v");
        timeline.applyEffectByName(4500, 7, "v");

        editor.addCutSegment(1000, 1000);
        // While the cut is still open, the layer reads 301; once it ends at 3000, it reads 300.
        assertEquals(301, timeline.getLayerAt(1500));
        editor.endOpenCutSegment(3000);
        assertEquals(300, timeline.getLayerAt(1500));

        timeline.updateCutSegments();
        // Removing 1000–3000 takes 2000 off, so the second clip moves from 5000 to 3000.
        assertEquals(8000, timeline.getDuration());
        assertEquals(3000, timeline.getClip(1).getStart());
        // Effects after the cut move with the footage.
        assertEquals(7, timeline.getPanAt(2200));
        assertSame(sticker, timeline.getOverlayAt(5500));

        timeline.recomputeDurations();
        // Recomputing brings back the full duration and the effects' original times.
        assertEquals(10000, timeline.getDuration());
        assertEquals(7, timeline.getPanAt(4200));
        assertSame(sticker, timeline.getOverlayAt(7500));
        assertNull(timeline.getOverlayAt(9000));
    }

    @Test
    public void trimLeavesOutPartOfAClipUntilTheCutIsRemoved() {
        timeline.trimAt(6000, 1000);
        timeline.updateCutSegments();
        // Trimming 1000 at 6000 shortens the timeline, and clip 1 ends at 9000.
        assertEquals(9000, timeline.getDuration());
        assertEquals(9000, timeline.getClip(1).getEnd());

        timeline.recomputeDurations();
        // 6500 lies inside the trimmed span, so removing that cut restores 10000.
        editor.removeCutSegment(6500);
        timeline.updateCutSegments();
        assertEquals(10000, timeline.getDuration());
    }
}
