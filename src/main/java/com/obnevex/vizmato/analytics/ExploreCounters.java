/*
 * Keeps usage counts on the device in a private SharedPreferences file. Each public record method
 * passes a fixed event name and its arguments to record. record adds one to the integer stored
 * under that name. When arguments are given, it also replaces the string stored under the name
 * plus " Details" with the arguments joined by a comma and a space. So the file holds one count
 * and at most one latest detail line per event name, and clearCounters wipes both.
 */
package com.obnevex.vizmato.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

/**
 * Local event counters behind ExploreAnalytics. Every record call adds one to the count kept under
 * its event name and keeps that event's last details; incrementCount adds one to a named count.
 */
public class ExploreCounters {

    /**
     * This is the file name. Every instance opens this same file, so counts add up across
     * instances.
     */
    public static final String PREFERENCES_NAME = "explore_counters";
    /**
     * Appended to an event name to form its details key. For example, the details of "Visit" are
     * stored under "Visit Details".
     */
    public static final String DETAILS_SUFFIX = " Details";

    private final SharedPreferences preferences;

    /**
     * Going through the application context means this object does not hold on to the caller's
     * context.
     */
    public ExploreCounters(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the same keys as record, so incrementCount("Play") and recordPlay() raise the same
     * count. This method leaves the details untouched, and a missing count starts from 0.
     */
    public void incrementCount(String name) {
        preferences.edit().putInt(name, preferences.getInt(name, 0) + 1).apply();
    }

    /** Resets the local counts only. */
    public void clearCounters() {
        // clear removes every key in the file, counts and details alike. apply writes the result
        // to disk in the background.
        preferences.edit().clear().apply();
    }

    /**
     * The count and the details go into one editor, so a single apply stores both. TextUtils.join
     * writes each argument in its text form, so a list shows as its own text. For example,
     * recordListEvent(3, ids, names) stores "3, " followed by the text of ids, then ", " and the
     * text of names.
     */
    private void record(String event, Object... details) {
        SharedPreferences.Editor editor = preferences.edit().putInt(event, preferences.getInt(event, 0) + 1);
        // An event recorded without arguments never writes a details key, so the last details
        // written for that name stay as they are.
        if (details.length > 0) {
            editor.putString(event + DETAILS_SUFFIX, TextUtils.join(", ", details));
        }
        editor.apply();
    }

    /**
     * The count-only events start here. They pass no arguments, so each call only raises the count
     * under its own name.
     */
    public void recordSessionStart() {
        record("Session Start");
    }

    public void recordSessionEnd() {
        record("Session End");
    }

    public void recordShareEvent() {
        record("Share Event");
    }

    public void recordFlagEvent() {
        record("Flag Event");
    }

    public void recordTapEvent() {
        record("Tap Event");
    }

    public void recordPageView() {
        record("Page View");
    }

    public void recordSearch() {
        record("Search");
    }

    public void recordDownload() {
        record("Download");
    }

    public void recordUpload() {
        record("Upload");
    }

    public void recordLike() {
        record("Like");
    }

    public void recordComment() {
        record("Comment");
    }

    public void recordFollow() {
        record("Follow");
    }

    public void recordPlay() {
        record("Play");
    }

    public void recordPause() {
        record("Pause");
    }

    public void recordSeek() {
        record("Seek");
    }

    public void recordVolumeChange() {
        record("Volume Change");
    }

    public void recordQualityChange() {
        record("Quality Change");
    }

    public void recordFilterUse() {
        record("Filter Use");
    }

    public void recordCrop() {
        record("Crop");
    }

    public void recordTrim() {
        record("Trim");
    }

    public void recordRotate() {
        record("Rotate");
    }

    public void recordExport() {
        record("Export");
    }

    public void recordVideoCreated() {
        record("Video Created");
    }

    public void recordEditCount() {
        record("Edit Count");
    }

    public void recordUnusedCount() {
        record("Unused Count");
    }

    public void recordEffectCount() {
        record("Effect Count");
    }

    public void recordSoundFxCount() {
        record("Sound Fx Count");
    }

    public void recordMiscCount() {
        record("Misc Count");
    }

    public void recordHeartbeat() {
        record("Heartbeat");
    }

    public void recordIdleCount() {
        record("Idle Count");
    }

    public void recordPendingCount() {
        record("Pending Count");
    }

    public void recordQueuedCount() {
        record("Queued Count");
    }

    public void recordFailedCount() {
        record("Failed Count");
    }

    public void recordCancelCount() {
        record("Cancel Count");
    }

    public void recordRetryCount() {
        record("Retry Count");
    }

    public void recordSkipCount() {
        record("Skip Count");
    }

    public void recordResumeCount() {
        record("Resume Count");
    }

    public void recordFinishCount() {
        record("Finish Count");
    }

    public void recordStartCount() {
        record("Start Count");
    }

    public void recordStopCount() {
        record("Stop Count");
    }

    public void recordOpenCount() {
        record("Open Count");
    }

    public void recordCloseCount() {
        record("Close Count");
    }

    public void recordBackCount() {
        record("Back Count");
    }

    public void recordNextCount() {
        record("Next Count");
    }

    public void recordPrevCount() {
        record("Prev Count");
    }

    /**
     * The one-string events start here. The string becomes the entire details value and replaces
     * the previous one.
     */
    public void recordStringEvent(String value) {
        record("String Event", value);
    }

    public void recordVisit(String value) {
        record("Visit", value);
    }

    public void recordVisitCount(String value) {
        record("Visit Count", value);
    }

    public void recordThemeUsed(String value) {
        record("Theme Used", value);
    }

    public void recordVisualFxCount(String value) {
        record("Visual Fx Count", value);
    }

    public void recordSoundFxUsed(String value) {
        record("Sound Fx Used", value);
    }

    public void recordMiscEvent(String value) {
        record("Misc Event", value);
    }

    public void recordHeartbeatDetail(String value) {
        record("Heartbeat Detail", value);
    }

    public void recordIdleDetail(String value) {
        record("Idle Detail", value);
    }

    public void recordPendingDetail(String value) {
        record("Pending Detail", value);
    }

    public void recordQueuedDetail(String value) {
        record("Queued Detail", value);
    }

    public void recordFailedDetail(String value) {
        record("Failed Detail", value);
    }

    public void recordLiveThemeUsed(String value) {
        record("Live Theme Used", value);
    }

    public void recordLiveVisualFx(String value) {
        record("Live Visual Fx", value);
    }

    public void recordLiveSoundFx(String value) {
        record("Live Sound Fx", value);
    }

    public void recordResumeDetail(String value) {
        record("Resume Detail", value);
    }

    public void recordFinishDetail(String value) {
        record("Finish Detail", value);
    }

    public void recordStartDetail(String value) {
        record("Start Detail", value);
    }

    public void recordStopDetail(String value) {
        record("Stop Detail", value);
    }

    /**
     * Numbers are boxed and joined in order. For example, recordTextAdded(2, 5) stores "2, 5"
     * under "Text Added Details" and raises the "Text Added" count by one.
     */
    public void recordTextAdded(int value1, int value2) {
        record("Text Added", value1, value2);
    }

    public void recordCountPair(int value1, int value2) {
        record("Count Pair", value1, value2);
    }

    public void recordIntEvent(int value, String label) {
        record("Int Event", value, label);
    }

    public void recordListEvent(int value, List<Integer> ids, List<String> names) {
        record("List Event", value, ids, names);
    }

    public void recordDetailedListEvent(int value, List<Integer> ids, List<String> names, String label1, String label2) {
        record("Detailed List Event", value, ids, names, label1, label2);
    }

    public void recordTimedEvent(long value, String label1, String label2) {
        record("Timed Event", value, label1, label2);
    }

    /**
     * The name argument is stored as the first detail, not used as the key. Every call raises the
     * single "Ints Event" count whatever name it passes.
     */
    public void recordIntsEvent(String name, int value1, int value2, int value3) {
        record("Ints Event", name, value1, value2, value3);
    }

    public void recordSixIntsEvent(String name, int value1, int value2, int value3, int value4, int value5) {
        record("Six Ints Event", name, value1, value2, value3, value4, value5);
    }

    public void recordSixIntsAlt(String name, int value1, int value2, int value3, int value4, int value5) {
        record("Six Ints Alt", name, value1, value2, value3, value4, value5);
    }

    /**
     * Mixed arguments keep their order. For example, recordSharedCount("a", 4L, "b") stores "a, 4,
     * b".
     */
    public void recordSharedCount(String network, long value, String label) {
        record("Shared Count", network, value, label);
    }

    /**
     * The event argument is only a detail here. The count is kept under "Three Strings" whatever
     * event is passed.
     */
    public void recordThreeStrings(String event, String label1, String label2) {
        record("Three Strings", event, label1, label2);
    }

    public void recordThreeStringsAlt(String label1, String label2, String label3) {
        record("Three Strings Alt", label1, label2, label3);
    }

    public void recordThemeDetails(String label1, String label2, String label3) {
        record("Theme Details", label1, label2, label3);
    }

    public void recordVisualFxDetails(String label1, String label2, String label3) {
        record("Visual Fx Details", label1, label2, label3);
    }

    public void recordFiveStrings(String label1, String label2, String label3, String label4, String label5) {
        record("Five Strings", label1, label2, label3, label4, label5);
    }

    public void recordFiveStringsAlt(String label1, String label2, String label3, String label4, String label5) {
        record("Five Strings Alt", label1, label2, label3, label4, label5);
    }

    /**
     * The seven ints and the list make eight details. The list is joined as its own text form,
     * after "1, 2, 3, 4, 5, 6, 7" for those values.
     */
    public void recordEditSession(int value1, int value2, int value3, int value4, int value5, int value6, int value7, List<String> map) {
        record("Edit Session", value1, value2, value3, value4, value5, value6, value7, map);
    }

    public void recordEditsEdited(int value1, int value2, int value3, int value4, int value5, int value6, int value7, List<String> map) {
        record("Edits Edited", value1, value2, value3, value4, value5, value6, value7, map);
    }

    public void recordEditsDetailed(int value1, int value2, int value3, int value4, int value5, int value6, int value7, List<String> map) {
        record("Edits Detailed", value1, value2, value3, value4, value5, value6, value7, map);
    }

    /**
     * Same shape as the edit-session records, except that code comes first and is followed by six
     * ints and the list.
     */
    public void recordEditDetails(int code, int value1, int value2, int value3, int value4, int value5, int value6, List<String> list) {
        record("Edit Details", code, value1, value2, value3, value4, value5, value6, list);
    }
}
