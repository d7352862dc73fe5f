/*
 * Collects explore analytics through one lazily created shared instance. Sign-in, library and
 * video actions are sent at once as Google Analytics events on the application's default tracker,
 * all under the same category. Every other record method hands its arguments to an ExploreCounters
 * built from the first context given. Several of them also call incrementCount with a named total
 * after the specific record. No state is kept here beyond those two collaborators, and
 * clearCounters acts only on the counter side, never the tracker.
 */
package com.obnevex.vizmato.analytics;

import android.content.Context;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class ExploreAnalytics {
    /**
     * Set on the first getInstance call and never replaced, so every later caller shares one
     * counters object and one tracker.
     */
    private static ExploreAnalytics instance = null;
    private ExploreCounters counters;
    private Tracker tracker;

    /**
     * The context from the first call builds the counters; contexts passed on later calls are
     * ignored once the instance exists.
     */
    public static ExploreAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new ExploreAnalytics(context);
        }
        return instance;
    }

    /**
     * Being public, this can build instances beside the shared one; each gets its own counters
     * object and asks the application for its default tracker.
     */
    public ExploreAnalytics(Context context) {
        this.counters = new ExploreCounters(context);
        this.tracker = DZDazzleApplication.getDefaultTracker();
    }

    /**
     * Tracker events are sent immediately and bypass counters, so clearCounters has no effect on
     * them.
     */
    public void trackSignInStart() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Start Sign in")
                .build());
    }

    public void trackSignIn() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Sign in")
                .build());
    }

    public void trackSignOut() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Sign out")
                .build());
    }

    public void trackEnterLibrary() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Enter Library")
                .build());
    }

    /**
     * Like the sign-in and library events, this carries no label, so full-screen hits cannot be
     * told apart by page.
     */
    public void trackVideoFullScreen() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Video Full Screen")
                .build());
    }

    /**
     * Session start and end go to counters only; nothing here checks that they are called in
     * pairs.
     */
    public void recordSessionStart() {
        counters.recordSessionStart();
    }
    public void recordSessionEnd() {
        counters.recordSessionEnd();
    }
    public void recordShareEvent() {
        counters.recordShareEvent();
    }
    public void recordFlagEvent() {
        counters.recordFlagEvent();
    }
    public void recordTapEvent() {
        counters.recordTapEvent();
    }
    public void recordPageView() {
        counters.recordPageView();
    }
    public void recordSearch() {
        counters.recordSearch();
    }
    public void recordDownload() {
        counters.recordDownload();
    }
    public void recordUpload() {
        counters.recordUpload();
    }
    public void recordLike() {
        counters.recordLike();
    }
    public void recordComment() {
        counters.recordComment();
    }
    public void recordFollow() {
        counters.recordFollow();
    }
    public void recordPlay() {
        counters.recordPlay();
    }
    public void recordPause() {
        counters.recordPause();
    }
    public void recordSeek() {
        counters.recordSeek();
    }
    public void recordVolumeChange() {
        counters.recordVolumeChange();
    }
    public void recordQualityChange() {
        counters.recordQualityChange();
    }
    public void recordFilterUse() {
        counters.recordFilterUse();
    }
    public void recordCrop() {
        counters.recordCrop();
    }
    public void recordTrim() {
        counters.recordTrim();
    }
    public void recordRotate() {
        counters.recordRotate();
    }
    public void recordExport() {
        counters.recordExport();
    }
    /**
     * Unlike its neighbours, this records no detail; it only increments the total under "Video
     * Recorded Count".
     */
    public void recordVideoRecorded() {
        counters.incrementCount("Video Recorded Count");
    }
    /**
     * The detailed record comes first and the "Text Added Count" increment second; every call does
     * both.
     */
    public void recordTextAdded(int value1, int value2) {
        counters.recordTextAdded(value1, value2);
        counters.incrementCount("Text Added Count");
    }
    /**
     * All seven ints and the list are passed through unchanged and in the same order, so argument
     * order must match ExploreCounters.recordEditSession.
     */
    public void recordEditSession(int value1, int value2, int value3, int value4, int value5, int value6, int value7, List<String> map) {
        counters.recordEditSession(value1, value2, value3, value4, value5, value6, value7, map);
    }
    public void recordIntEvent(int value, String label) {
        counters.recordIntEvent(value, label);
    }
    public void recordListEvent(int value, List<Integer> ids, List<String> names) {
        counters.recordListEvent(value, ids, names);
    }
    public void recordDetailedListEvent(int value, List<Integer> ids, List<String> names, String label1, String label2) {
        counters.recordDetailedListEvent(value, ids, names, label1, label2);
    }
    public void recordTimedEvent(long value, String label1, String label2) {
        counters.recordTimedEvent(value, label1, label2);
    }
    public void recordStringEvent(String value) {
        counters.recordStringEvent(value);
    }
    public void recordIntsEvent(String name, int value1, int value2, int value3) {
        counters.recordIntsEvent(name, value1, value2, value3);
    }
    public void recordSixIntsEvent(String name, int value1, int value2, int value3, int value4, int value5) {
        counters.recordSixIntsEvent(name, value1, value2, value3, value4, value5);
    }
    /**
     * Records the share with its network, value and label, then increments "Video Shared Count",
     * so that total moves once per call whatever the network.
     */
    public void recordSharedCount(String network, long value, String label) {
        counters.recordSharedCount(network, value, label);
        counters.incrementCount("Video Shared Count");
    }
    /**
     * Only urn reaches the hit, as the label "Page Type - " plus urn; for urn "home" the label
     * reads "Page Type - home". No counter changes here.
     */
    public void startShareVideo(String urn, String video_id) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Start Share Video")
                .setLabel("Page Type - " + urn)
                .build());
    }
    public void recordThreeStrings(String event, String label1, String label2) {
        counters.recordThreeStrings(event, label1, label2);
    }
    public void recordFiveStrings(String label1, String label2, String label3, String label4, String label5) {
        counters.recordFiveStrings(label1, label2, label3, label4, label5);
    }
    public void recordVideoCreated() {
        counters.recordVideoCreated();
    }

    public void recordVisit(String source) {
        counters.recordVisit(source);
    }

    /**
     * Same label shape as startShareVideo, with action "Flag Video"; this sends the hit only,
     * while recordFlagEvent is the counter-side call.
     */
    public void flagVideo(String urn, String video_id) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Flag Video")
                .setLabel("Page Type - " + urn)
                .build());
    }

    public void recordThreeStringsAlt(String label1, String label2, String label3) {
        counters.recordThreeStringsAlt(label1, label2, label3);
    }

    public void recordFiveStringsAlt(String label1, String label2, String label3, String label4, String label5) {
        counters.recordFiveStringsAlt(label1, label2, label3, label4, label5);
    }

    public void recordSixIntsAlt(String name, int value1, int value2, int value3, int value4, int value5) {
        counters.recordSixIntsAlt(name, value1, value2, value3, value4, value5);
    }

    /**
     * Both ints go through in order, and no total is incremented.
     */
    public void recordCountPair(int value1, int value2) {
        counters.recordCountPair(value1, value2);
    }

    public void recordEditDetails(int code, int value1, int value2, int value3, int value4, int value5, int value6, List<String> list) {
        counters.recordEditDetails(code, value1, value2, value3, value4, value5, value6, list);
    }

    public void recordEditCount() {
        counters.recordEditCount();
    }

    /**
     * The source goes to recordVisitCount first, then incrementCount is called with the label
     * exactly as written here.
     */
    public void recordVisitCount(String source) {
        counters.recordVisitCount(source);
        counters.incrementCount(" Visit Count");
    }
    /**
     * Labelled by urn only, like the other video events; recordTapEvent is the separate
     * counter-side tap.
     */
    public void tapVideo(String urn, String video_id) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Tap Video")
                .setLabel("Page Type - " + urn)
                .build());
    }

    /**
     * Only from reaches the hit as the page type; for from "search" the label is "Page Type -
     * search".
     */
    public void shareVideo(String id, String from, String to) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Share Video")
                .setLabel("Page Type - " + from)
                .build());
    }

    /**
     * Same seven-int-and-list shape as recordEditSession, but this variant also calls
     * incrementCount with "Videos Edited Count" after the detail.
     */
    public void recordEditsEdited(int value1, int value2, int value3, int value4, int value5, int value6, int value7, List<String> map) {
        counters.recordEditsEdited(value1, value2, value3, value4, value5, value6, value7, map);
        counters.incrementCount("Videos Edited Count");
    }

    public void recordUnusedCount() {
        counters.recordUnusedCount();
    }
    /**
     * The theme name goes to the detailed record first, then "Themes Used Count" is incremented,
     * so each use moves both.
     */
    public void recordThemeUsed(String value) {
        counters.recordThemeUsed(value);
        counters.incrementCount("Themes Used Count");
    }
    public void recordThemeDetails(String label1, String label2, String label3) {
        counters.recordThemeDetails(label1, label2, label3);
    }
    public void recordEditsDetailed(int value1, int value2, int value3, int value4, int value5, int value6, int value7, List<String> map) {
        counters.recordEditsDetailed(value1, value2, value3, value4, value5, value6, value7, map);
    }
    public void recordEffectCount() {
        counters.recordEffectCount();
    }

    /**
     * The effect name is recorded, then the visual effects total is incremented;
     * recordVisualFxDetails records three labels without touching any total.
     */
    public void recordVisualFxCount(String effect_name) {
        counters.recordVisualFxCount(effect_name);
        counters.incrementCount(" Visual Fx count");
    }
    public void recordVisualFxDetails(String label1, String label2, String label3) {
        counters.recordVisualFxDetails(label1, label2, label3);
    }
    public void recordSoundFxCount() {
        counters.recordSoundFxCount();
    }
    /**
     * Sound effects follow the same two-step pattern, whereas recordSoundFxCount only forwards to
     * counters.
     */
    public void recordSoundFxUsed(String value) {
        counters.recordSoundFxUsed(value);
        counters.incrementCount(" Sound Fx Count");
    }
    public void recordMiscCount() {
        counters.recordMiscCount();
    }
    public void recordMiscEvent(String value) {
        counters.recordMiscEvent(value);
    }
    /**
     * The heartbeat, idle, pending, queued and failed methods come in pairs: a no-argument count
     * call and a detail call carrying a string. Neither half of a pair calls the other.
     */
    public void recordHeartbeat() {
        counters.recordHeartbeat();
    }
    public void recordHeartbeatDetail(String value) {
        counters.recordHeartbeatDetail(value);
    }
    public void recordIdleCount() {
        counters.recordIdleCount();
    }
    public void recordIdleDetail(String value) {
        counters.recordIdleDetail(value);
    }
    public void recordPendingCount() {
        counters.recordPendingCount();
    }
    public void recordPendingDetail(String value) {
        counters.recordPendingDetail(value);
    }
    public void recordQueuedCount() {
        counters.recordQueuedCount();
    }
    public void recordQueuedDetail(String value) {
        counters.recordQueuedDetail(value);
    }
    public void recordFailedCount() {
        counters.recordFailedCount();
    }
    public void recordFailedDetail(String value) {
        counters.recordFailedDetail(value);
    }
    public void recordCancelCount() {
        counters.recordCancelCount();
    }
    /**
     * The live theme, live visual effect and live sound effect methods each record their value and
     * then increment their own live total, separate from the non-live theme and effect totals.
     */
    public void recordLiveThemeUsed(String value) {
        counters.recordLiveThemeUsed(value);
        counters.incrementCount("Live Themes Used Count");
    }
    public void recordRetryCount() {
        counters.recordRetryCount();
    }
    public void recordLiveVisualFx(String value) {
        counters.recordLiveVisualFx(value);
        counters.incrementCount("Live Visual Fx Count");
    }
    public void recordSkipCount() {
        counters.recordSkipCount();
    }
    public void recordLiveSoundFx(String value) {
        counters.recordLiveSoundFx(value);
        counters.incrementCount("Live Sound FX Count");
    }
    public void recordResumeCount() {
        counters.recordResumeCount();
    }
    public void recordResumeDetail(String value) {
        counters.recordResumeDetail(value);
    }
    public void recordFinishCount() {
        counters.recordFinishCount();
    }
    public void recordFinishDetail(String value) {
        counters.recordFinishDetail(value);
    }
    public void recordStartCount() {
        counters.recordStartCount();
    }
    public void recordStartDetail(String value) {
        counters.recordStartDetail(value);
    }
    public void recordStopCount() {
        counters.recordStopCount();
    }
    public void recordStopDetail(String value) {
        counters.recordStopDetail(value);
    }
    /**
     * The open, close, back, next and previous counts take no arguments and only forward to
     * counters; none of them sends a tracker hit.
     */
    public void recordOpenCount() {
        counters.recordOpenCount();
    }
    public void recordCloseCount() {
        counters.recordCloseCount();
    }
    public void recordBackCount() {
        counters.recordBackCount();
    }
    public void recordNextCount() {
        counters.recordNextCount();
    }
    public void recordPrevCount() {
        counters.recordPrevCount();
    }

    /**
     * Delegates to counters only; the shared instance and tracker stay as they are, and hits
     * already sent are unaffected.
     */
    public void clearCounters() {
        this.counters.clearCounters();
    }
}
