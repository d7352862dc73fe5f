/*
 * Turns a base player fragment into a MoviePlayer that applies themes, effects and music through
 * the controller's settings and passes player callbacks on to a listener. setSource checks the
 * file's stream types and stores its path in the fragment arguments. onAttach reads that path back
 * to build a one-clip timeline. onCreate and onCreateView create the mapper, validator and filter
 * list that the effect setters need. Each setter asks the validator whether the change from the
 * current value is allowed, then finds the matching catalogue entry and hands it to the
 * controller. Once released is set, most public calls throw CameraException.
 */
package com.obnevex.vizmato_framework.recorder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.timeline.ClipSegment;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.api.MoviePlayer;
import com.obnevex.vizmato_framework.api.PlaybackUi;
import com.obnevex.vizmato_framework.api.PlayerEventListener;
import com.obnevex.vizmato_framework.api.ProgressListener;
import com.obnevex.vizmato_framework.catalog.DefaultParams;
import com.obnevex.vizmato_framework.encoder.MediaInfo;
import com.obnevex.vizmato_framework.exception.CameraException;
import com.obnevex.vizmato_framework.mapping.EffectMapper;
import com.obnevex.vizmato_framework.player.Exporter;
import com.obnevex.vizmato_framework.types.AudioClip;
import com.obnevex.vizmato_framework.types.AudioEffect;
import com.obnevex.vizmato_framework.types.AudioFilter;
import com.obnevex.vizmato_framework.types.AudioMode;
import com.obnevex.vizmato_framework.types.PlayerError;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.types.Theme;
import com.obnevex.vizmato_framework.types.VideoEffect;
import com.obnevex.vizmato_framework.ui.PlayerUiController;
import com.obnevex.vizmato_framework.validation.EffectValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoviePlayerFragment extends BasePlayerFragment implements MoviePlayer {
    private static final String TAG = MoviePlayerFragment.class.getSimpleName();
    /**
     * Package-private so the timer tasks can read it on the timer thread; setProgressListener sets
     * it and detachProgressListener clears it.
     */
    ProgressListener progressListener;
    /**
     * ProgressTask reads this to hold back progress reports, and onPaused reads it to decide
     * whether to seek again; onSeekFinished clears it.
     */
    boolean seeking = false;
    private PlayerEventListener playerListener;
    /**
     * True after loadMedia stores a track; removeMusic and a null path passed to loadMedia clear
     * it.
     */
    private boolean musicLoaded = false;
    /**
     * Set by onPlayerReady. Before it is set, setProgressListener does not start a timer and
     * onPlayerReady starts one instead.
     */
    private boolean playbackReady = false;
    /**
     * At most one timer runs, because every place that starts one cancels and purges the old one
     * first.
     */
    private Timer timer;
    /**
     * Filled in onCreateView with the catalog entries whose FILTER_TYPE is 0 and the speed
     * entries. The set* methods search it by FILTER_ID. It is empty before onCreateView and null after onDestroy.
     */
    private ArrayList<HashMap<String, Object>> filterList = new ArrayList();
    private EffectMapper effectMapper;
    private EffectValidator validator;
    /**
     * Holds the last value passed to setMusic under CURRENT_MUSIC, including the null that
     * removeMusic passes.
     */
    private HashMap<String, Object> musicState = new HashMap();
    /**
     * The last position given to setPosition, -1 until then; onPaused seeks back to it while a
     * seek is still flagged.
     */
    private long seekPosition = -1L;

    /**
     * Integer division truncates milliseconds to whole seconds, so 2999 ms reports 2; both timer
     * tasks call this.
     */
    final long getPositionSeconds() {
        return this.getPositionMillis() / 1000L;
    }

    /**
     * Returns the controller's settings map with no null check, unlike the index getters below.
     */
    private HashMap<String, Object> getSettings() {
        return this.controller.getSettings();
    }

    /**
     * The index getters return fixed defaults when there is no controller, so the mapper lookups
     * still receive a value.
     */
    private int getThemeIndex() {
        return this.controller == null ? 0 : this.controller.getThemeIndex();
    }

    private int getVideoIndex() {
        return this.controller == null ? 500 : this.controller.getVideoIndex();
    }

    private int getAudioIndex() {
        return this.controller == null ? 0 : this.controller.getAudioIndex();
    }

    private int getEffectIndex() {
        return this.controller == null ? 100 : this.controller.getEffectIndex();
    }

    /**
     * Records the track, writes it and the seek value into the settings map and applies that map;
     * loadMedia passes 100 and removeMusic passes null with 50.
     */
    private void setMusic(Object param, int seekValue) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            this.musicState.put("CURRENT_MUSIC", param);
            HashMap musicSettings = this.getSettings();
            musicSettings.put("EXTERNAL_MUSIC", param);
            musicSettings.put("SEEK_VALUE", Integer.valueOf(seekValue));
            this.applySettings(musicSettings);
        }
    }

    /**
     * Only the three themes listed here have an extra effect; any other theme yields null, and
     * setTheme then adds nothing.
     */
    private Object getThemeEffect(Theme theme) {
        Object obj = null;
        switch (theme) {
            case VZChaplinTheme:
                obj = SpeedEffect.VZFastForward;
                break;
            case VZHauntedTheme:
                obj = SpeedEffect.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                obj = AudioEffect.VZChipmunkAudioEffect;
        }

        return obj;
    }

    @Override
    public AudioClip getAudioClip() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // The clip is read from the effect index, the same index the speed and audio effects
            // use. When nothing maps to it, the result is VZNoAudioClip rather than null.
            int value = this.getEffectIndex();
            AudioClip unNomalieValue = this.effectMapper.getAudioClip(value);
            return unNomalieValue == null ? AudioClip.VZNoAudioClip : unNomalieValue;
        }
    }

    @Override
    public void refreshAudioFilter() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // The current filter is committed to the validator before the controller's audio index
            // is set back to 0; refreshAudioMode follows the same order.
            AudioFilter filterEffect = this.effectMapper.getAudioFilter(this.getAudioIndex());
            this.validator.commitAudioFilter(filterEffect);
            this.controller.applyIndex(0);
        }
    }

    @Override
    public void refreshSpeedEffect() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // Same pattern for the speed effect, but the reset goes through refreshIndex(0), as in
            // refreshAudioEffect.
            SpeedEffect effect = this.effectMapper.getSpeedEffect(this.getEffectIndex());
            this.validator.commitSpeedEffect(effect);
            this.refreshIndex(0);
        }
    }

    @Override
    public SpeedEffect getSpeedEffect() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            int value = this.getEffectIndex();
            SpeedEffect unNomalieValue = this.effectMapper.getSpeedEffect(value);
            return unNomalieValue == null ? SpeedEffect.VZNormal : unNomalieValue;
        }
    }

    @Override
    public void removeMusic() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // Clearing music is a setMusic call with a null track, which also puts null into
            // EXTERNAL_MUSIC.
            this.setMusic((Object) null, 50);
            this.musicLoaded = false;
        }
    }

    @Override
    public PlaybackUi createPlaybackUi() {
        if (this.released) {
            throw new CameraException(0);
        } else if (this.timeline == null) {
            throw new CameraException(2);
        } else {
            PlayerUiController ui = new PlayerUiController(this.timeline);
            ui.setSettings(this.getSettings());
            ui.setPlayer(this);
            return ui;
        }
    }

    @Override
    public void releasePlayer() {
        super.releaseResources();
    }

    @Override
    public void setAudioClip(AudioClip clip) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            int audioClipID = this.effectMapper.getAudioClipId(clip);
            int filterUniqueID = this.effectMapper.getAudioClipId(clip);
            AudioClip prevAudioClip = this.effectMapper.getAudioClip(this.getEffectIndex());
            // If the validator refuses the change from the clip at the current effect index,
            // nothing happens.
            boolean isSupportedClip = this.validator.canChangeAudioClip(clip, prevAudioClip, filterUniqueID);
            if (isSupportedClip) {
                // Id 100 is not searched for: slot 0 is refreshed instead, and no playback start
                // is signalled.
                if (audioClipID != 100) {
                    Iterator setting = this.filterList.iterator();

                    HashMap filterUniqueIDs;
                    // A linear search of filterList by FILTER_ID; if nothing matches, the method
                    // returns without applying or notifying. Each entry needs an Integer
                    // FILTER_ID, because the value is unboxed for the comparison.
                    do {
                        if (!setting.hasNext()) {
                            return;
                        }

                        filterUniqueIDs = (HashMap) setting.next();
                    } while (((Integer) filterUniqueIDs.get("FILTER_ID")) != audioClipID);

                    // The whole catalogue entry is applied as settings, then notifyPlaybackStarted
                    // starts playback and tells the listener.
                    this.controller.applySettings(filterUniqueIDs);
                    this.notifyPlaybackStarted();
                } else {
                    this.refreshIndex(0);
                }
            }

        }
    }

    @Override
    public void setAudioEffect(AudioEffect effect) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // Same flow as setAudioClip: the validator checks against the current effect index, id
            // 100 refreshes slot 0, and any other id is looked up in filterList.
            int audioClipID = this.effectMapper.getAudioEffectId(effect);
            AudioEffect prevAudio = this.effectMapper.getAudioEffect(this.getEffectIndex());
            boolean isSupportedClip = this.validator.canChangeAudioEffect(effect, prevAudio, audioClipID);
            if (isSupportedClip) {
                if (audioClipID != 100) {
                    Iterator setting = this.filterList.iterator();

                    HashMap filterUniqueIDs;
                    do {
                        if (!setting.hasNext()) {
                            return;
                        }

                        filterUniqueIDs = (HashMap) setting.next();
                    } while (((Integer) filterUniqueIDs.get("FILTER_ID")) != audioClipID);

                    this.controller.applySettings(filterUniqueIDs);
                    this.notifyPlaybackStarted();
                } else {
                    this.refreshIndex(0);
                }
            }

        }
    }

    @Override
    public void setVideoEffect(VideoEffect effect) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            int videoEffectID = this.effectMapper.getVideoEffectId(effect);
            // Video effects are checked against the video index, not the effect index.
            VideoEffect prevVideo = this.effectMapper.getVideoEffect(this.getVideoIndex());
            boolean isVideoSupported = this.validator.canChangeVideoEffect(effect, prevVideo, videoEffectID);
            if (isVideoSupported) {
                HashMap setting = FilterRepository.getVideoEffectById(videoEffectID);
                // The settings are a copy of flavour 400, with only FILTER_VIDEO_EFFECT taken from
                // the chosen effect's entry; the copy leaves the catalogue's own flavour map
                // unchanged. No playback start is signalled here.
                HashMap videoEffectSetting = new HashMap(FilterRepository.getFlavour(400));
                videoEffectSetting.put("FILTER_VIDEO_EFFECT", setting.get("FILTER_VIDEO_EFFECT"));
                this.applySettings(videoEffectSetting);
            }

        }
    }

    @Override
    public void setSpeedEffect(SpeedEffect effect) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // Follows setAudioClip: id 100 refreshes slot 0, and other ids are searched in
            // filterList, which holds the speed entries added in onCreateView.
            int modeId = this.effectMapper.getSpeedEffectId(effect);
            SpeedEffect prevMode = this.effectMapper.getSpeedEffect(this.getEffectIndex());
            boolean isAVailable = this.validator.canChangeSpeedEffect(effect, prevMode, modeId);
            if (isAVailable) {
                if (modeId != 100) {
                    Iterator filterUniqueID = this.filterList.iterator();

                    HashMap setting;
                    do {
                        if (!filterUniqueID.hasNext()) {
                            return;
                        }

                        setting = (HashMap) filterUniqueID.next();
                    } while (((Integer) setting.get("FILTER_ID")) != modeId);

                    this.controller.applySettings(setting);
                    this.notifyPlaybackStarted();
                } else {
                    this.refreshIndex(0);
                }
            }

        }
    }

    @Override
    public void setTheme(Theme theme) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // Themes are matched by FLAVOUR_ID in the full flavour catalogue, not in filterList;
            // if nothing matches, the call ends silently.
            int flavourID = this.effectMapper.getThemeId(theme);
            Theme prevTheme = this.effectMapper.getTheme(this.getThemeIndex());
            boolean isAvailable = this.validator.canChangeTheme(theme, prevTheme, flavourID);
            if (isAvailable) {
                Iterator flavours = FilterRepository.getFlavours().iterator();

                HashMap setting;
                do {
                    if (!flavours.hasNext()) {
                        return;
                    }

                    setting = (HashMap) flavours.next();
                } while (((Integer) setting.get("FLAVOUR_ID")) != flavourID);

                // The theme is applied before its extra effect, and this path never signals
                // playback start.
                this.applySettings(setting);
                // Some themes also switch on a matching speed or audio effect
                Object temp = this.getThemeEffect(theme);
                if (temp != null) {
                    // A speed effect is looked up by FILTER_ID in filterList and applied before
                    // returning; for example, VZChaplinTheme applies the VZFastForward entry.
                    if (temp instanceof SpeedEffect) {
                        int speedEffectID = this.effectMapper.getSpeedEffectId((SpeedEffect) temp);
                        Iterator filters = this.filterList.iterator();

                        HashMap filterSetting;
                        do {
                            if (!filters.hasNext()) {
                                return;
                            }

                            filterSetting = (HashMap) filters.next();
                        } while (((Integer) filterSetting.get("FILTER_ID")) != speedEffectID);

                        this.controller.applySettings(filterSetting);
                        return;
                    }

                    // getThemeEffect yields only SpeedEffect, AudioEffect or null, so only
                    // VZFunnyTalkTheme reaches this branch, and its chipmunk entry is applied the
                    // same way.
                    if (!(temp instanceof AudioMode) && !(temp instanceof AudioClip) && !(temp instanceof AudioFilter) && temp instanceof AudioEffect) {
                        int audioEffectID = this.effectMapper.getAudioEffectId((AudioEffect) temp);
                        Iterator filters = this.filterList.iterator();

                        HashMap filterSetting;
                        do {
                            if (!filters.hasNext()) {
                                return;
                            }

                            filterSetting = (HashMap) filters.next();
                        } while (((Integer) filterSetting.get("FILTER_ID")) != audioEffectID);

                        this.controller.applySettings(filterSetting);
                    }
                }
            }
        }
    }

    @Override
    public void setAudioFilter(AudioFilter effect) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // Audio filters and modes are not searched in filterList; the mapped id goes straight
            // to the controller as the audio index.
            int filterIndex = this.effectMapper.getAudioFilterId(effect);
            AudioFilter prevFilter = this.effectMapper.getAudioFilter(this.getAudioIndex());
            boolean isAvailable = this.validator.canChangeAudioFilter(effect, prevFilter, filterIndex);
            if (isAvailable) {
                this.controller.applyIndex(filterIndex);
                this.notifyPlaybackStarted();
            }

        }
    }

    @Override
    public void setAudioMode(AudioMode mode) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            int argPlaybackMode = this.effectMapper.getAudioModeId(mode);
            AudioMode prevMode = this.effectMapper.getAudioMode(this.getAudioIndex());
            boolean isAvailable = this.validator.canChangeAudioMode(mode, prevMode, argPlaybackMode);
            if (isAvailable) {
                this.controller.applyIndex(argPlaybackMode);
                this.notifyPlaybackStarted();
            }

        }
    }

    @Override
    public void setPlayerListener(PlayerEventListener listener) {
        this.playerListener = listener;
        // This works even after release: a listener set on a released player is told at once of
        // the stored error, or VZUnknownError when none was stored.
        if (this.released && listener != null) {
            if (this.lastError != null) {
                listener.moviePlayerLoadFailedWithError(this.lastError);
            } else {
                listener.moviePlayerLoadFailedWithError(PlayerError.VZUnknownError);
            }
        }

    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            this.progressListener = listener;
            // A timer starts here only once playback is ready, and it replaces any running one; it
            // fires at once and then every 1000 ms. A null listener starts nothing, and any
            // running ticks skip reporting.
            if (this.playbackReady && this.progressListener != null) {
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer.purge();
                    this.timer = null;
                }

                // PositionTask reports even during a seek, unlike the ProgressTask that
                // onPlayerReady schedules.
                TimerTask task = new PositionTask(this);
                this.timer = new Timer();
                this.timer.scheduleAtFixedRate(task, 0L, 1000L);
            }

        }
    }

    @Override
    public void setSource(String filePath) {
        int unSupportedType;
        // A null or missing path marks the player released before throwing, so later calls that
        // check released throw as well.
        if (filePath == null) {
            this.released = true;
            throw new CameraException(3);
        } else if (!(new File(filePath)).exists()) {
            this.released = true;
            throw new CameraException(3);
        } else {
            List frameTypes = MediaInfo.getStreamTypes(filePath, null, DZDazzleApplication.getUnSupportedFeatures());
            Iterator args = frameTypes.iterator();

            // Stream types 0, 1 and 3 make the file unsupported
            while (true) {
                if (!args.hasNext()) {
                    unSupportedType = 0;
                    break;
                }

                int type = ((Integer) args.next()).intValue();
                if (type == 0 || type == 1 || type == 3) {
                    unSupportedType = 1;
                    break;
                }
            }

            // An unsupported file does not throw. The listener, if there is one, is told; released
            // is set; lastError is kept so setPlayerListener can report it later; and no arguments
            // are stored.
            if (unSupportedType != 0) {
                if (this.playerListener != null) {
                    this.playerListener.moviePlayerLoadFailedWithError(PlayerError.VZUnsupportedFileError);
                }

                this.released = true;
                Log.e(TAG, "Player Invalid Video");
                this.lastError = PlayerError.VZUnsupportedFileError;
            } else {
                // The path reaches onAttach through the fragment arguments under MOVIE_LIST, so
                // setSource must be called before the fragment is attached.
                Bundle bundle = new Bundle();
                bundle.putString("MOVIE_LIST", filePath);
                this.setArguments(bundle);
            }

        }
    }

    @Override
    public void setDataSource(String absolutePath) {
        super.setDataSource(absolutePath);
    }

    @Override
    public void setLooping(boolean b) {
        super.setLooping(b);
    }

    @Override
    public void setPosition(long l) {
        // Stored so that onPaused can seek back to it while a seek is still flagged.
        this.seekPosition = l;
        super.setPosition(l);
    }

    @Override
    public void loadMedia(String filePath) {
        if (this.released) {
            throw new CameraException(0);
        } else if (filePath == null) {
            this.musicLoaded = false;
            throw new CameraException(1);
        } else if (!filePath.startsWith("android.resource://") && !(new File(filePath)).exists()) {
            this.released = true;
            throw new CameraException(3);
        } else {
            Object media;
            if (filePath.startsWith("android.resource://")) {
                int id = Integer.parseInt(filePath.substring(filePath.lastIndexOf("/") + 1));
                media = Integer.valueOf(id);
            } else {
                media = filePath;
            }

            this.setMusic(media, 100);
            this.musicLoaded = true;
        }
    }

    @Override
    public void setLoading(boolean b) {
        super.setLoading(b);
        // The listener is told that loading starts, whatever the value of b.
        if (this.playerListener != null) {
            this.playerListener.moviePlayerWillStartLoading();
        }

    }

    @Override
    public boolean isMuted() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            return this.controller.isMuted();
        }
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    public void restart() {
        this.clearPlayer();
    }

    @Override
    public long getDurationSeconds() {
        if (this.released) {
            throw new CameraException(0);
        } else if (this.timeline == null) {
            throw new CameraException(2);
        } else {
            // Integer division truncates, so 61999 becomes 61.
            long duration = this.timeline.getDuration();
            return duration / 1000L;
        }
    }

    @Override
    public void notifyPlaybackStarted() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            // Every setter that signals playback goes through here, which starts playback before
            // telling the listener.
            this.beginPlayback();
            if (this.playerListener != null) {
                this.playerListener.moviePlayerDidStartPlayback();
            }

        }
    }

    @Override
    public void onPlayerPrepare() {
        super.onPlayerPrepare();
    }

    @Override
    public void onPlayerReleased() {
        Log.i(TAG, "onPlayerReleased: ");
        super.onPlayerReleased();
    }

    @Override
    public void onPaused() {
        super.onPaused();
        // A pause during a flagged seek seeks again to the last setPosition value before the
        // listener hears of the pause.
        if (this.seeking) {
            this.seekTo(this.seekPosition);
        }

        if (this.playerListener != null) {
            this.playerListener.moviePlayerDidPausePlayback();
        }

    }

    @Override
    public void onAttach(Context activity) {
        // If setSource found the file unsupported, released is already true, so only the base
        // attach runs and no timeline is built.
        if (this.released) {
            super.onAttach(activity);
        } else {
            // getArguments returns null if setSource never stored a bundle, so setSource must come
            // first.
            this.moviePath = this.getArguments().getString("MOVIE_LIST");
            if (this.moviePath == null) {
                this.released = true;
                throw new CameraException(3);
            } else {
                this.timeline = new ClipTimeline();
                // The timeline gets one clip at index 0 that spans the file's whole duration.
                long timeDuration = DefaultParams.getMediaDuration(this.moviePath);
                ClipSegment segment = new ClipSegment(this.moviePath, timeDuration);
                this.timeline.insertClip(segment, 0);
                super.onAttach(activity);
                this.controller.setActive(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and set to null in onDestroy; every effect getter and setter uses them, so
        // those calls work only between the two.
        this.effectMapper = new EffectMapper();
        this.validator = new EffectValidator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // FILTER_TYPE 0 entries and the speed entries (49, 50) are kept for the effect lookups.
        for (HashMap<String, Object> setting : FilterRepository.getFilters()) {
            // Each catalogue entry needs Integer FILTER_TYPE and FILTER_ID values, because both
            // are unboxed here.
            if (((Integer) setting.get("FILTER_TYPE")) == 0 || this.effectMapper.getSpeedEffect((Integer) setting.get("FILTER_ID")) != null) {
                this.filterList.add(setting);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further progress callbacks on its thread once the fragment is
        // destroyed.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }

        // The null check lets onDestroy run again without failing.
        if (this.filterList != null) {
            this.filterList.clear();
            this.filterList = null;
        }

        this.effectMapper = null;
        this.validator = null;
    }

    @Override
    public void onPlaybackEnded() {
        super.onPlaybackEnded();
        if (this.playerListener != null) {
            this.playerListener.moviePlaybackDidReachEnd();
        }

    }

    @Override
    public void onSeekFinished() {
        super.onSeekFinished();
        // Clearing seeking lets ProgressTask resume its reports and stops onPaused from seeking
        // again.
        this.seeking = false;
        if (this.playerListener != null) {
            this.playerListener.moviePlayerSeekDidFinish();
        }

    }

    @Override
    public void onPlayerReady() {
        super.onPlayerReady();
        // Marking playback ready lets a later setProgressListener start its own timer.
        this.playbackReady = true;
        if (this.progressListener != null) {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
            }

            // ProgressTask skips ticks while seeking; it replaces any running timer and first
            // fires immediately.
            TimerTask task = new ProgressTask(this);
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(task, 0L, 1000L);
        }

        if (this.playerListener != null) {
            this.playerListener.moviePlayerReadyToPlay();
        }

    }

    @Override
    public void onLoadError() {
        // Released is set first, so any later call that checks released throws, and a later
        // setPlayerListener still reports a failure.
        this.released = true;
        Log.e(TAG, "Player Load Error");
        super.onLoadError();
        if (this.playerListener != null) {
            this.playerListener.moviePlayerLoadFailedWithError(PlayerError.VZUnknownError);
        }

    }

    @Override
    public void play() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            this.startPlayback();
        }
    }

    @Override
    public void detachProgressListener() {
        // playbackReady stays set, so a later setProgressListener restarts reports immediately.
        this.progressListener = null;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }

    }

    @Override
    public void refreshAudioEffect() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            AudioEffect filterEffect = this.effectMapper.getAudioEffect(this.getEffectIndex());
            this.validator.commitAudioEffect(filterEffect);
            this.refreshIndex(0);
        }
    }

    public void resetTimeline() {
        this.timeline.resetSegments();
    }

    @Override
    public void refreshAudioMode() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            AudioMode filterEffect = this.effectMapper.getAudioMode(this.getAudioIndex());
            this.validator.commitAudioMode(filterEffect);
            this.controller.applyIndex(0);
        }
    }

    @Override
    public void setVisualEffect(int filterId) {
        // Visual effects and stickers share startInstantEffect; only the controller call differs.
        this.startInstantEffect(filterId, false);
    }

    @Override
    public void setSticker(int filterId) {
        this.startInstantEffect(filterId, true);
    }

    /**
     * A FILTER_TYPE 1 catalogue entry goes on the frames and playback starts; other ids do
     * nothing.
     */
    private void startInstantEffect(int filterId, boolean sticker) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            HashMap setting = FilterRepository.getFilterById(filterId);
            if (setting != null && ((Integer) setting.get("FILTER_TYPE")) == 1) {
                if (sticker) {
                    this.controller.setSticker(filterId);
                } else {
                    this.controller.setVisual(filterId);
                }
                this.notifyPlaybackStarted();
            }
        }
    }

    /**
     * Plays backwards from the position until endReverse or the start.
     */
    @Override
    public void reverse() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            this.controller.setReversed(true);
            this.notifyPlaybackStarted();
        }
    }

    @Override
    public void endReverse() {
        if (this.released) {
            throw new CameraException(0);
        } else {
            this.controller.setReversed(false);
        }
    }

    @Override
    public void endAudio() {
        this.endInstantEffect(0);
    }

    @Override
    public void endVisual() {
        this.endInstantEffect(1);
    }

    @Override
    public void endSticker() {
        this.endInstantEffect(2);
    }

    /**
     * The callers pass slot 0 for audio, 1 for visual and 2 for sticker, and that slot is
     * refreshed.
     */
    private void endInstantEffect(int slot) {
        if (this.released) {
            throw new CameraException(0);
        } else {
            this.refreshIndex(slot);
        }
    }

    /**
     * An exporter of the timeline with the current theme, video effect, music, instant effect,
     * audio mode, visual effect or sticker and reverse.
     */
    @Override
    public Exporter createExporter() {
        if (this.released) {
            throw new CameraException(0);
        } else if (this.timeline == null) {
            throw new CameraException(2);
        } else {
            // A visual index below 0 is passed as 0, so -1 becomes 0.
            return new Exporter(this.timeline, this.getSettings(), this.getEffectIndex(), this.getAudioIndex(),
                    this.controller.getSourceEffect(), Math.max(0, this.controller.getVisualIndex()),
                    this.controller.isReversed());
        }
    }

}
