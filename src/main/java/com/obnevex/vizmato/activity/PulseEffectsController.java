package com.obnevex.vizmato.activity;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.EffectConflictListener;
import com.obnevex.multimedia.EffectTracker;
import com.obnevex.multimedia.timeline.ClipTimeline;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.encoder.PlaybackEventListener;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The edit screen's pulse effects, listed over the player: the movie flavour's edit video effects,
 * then its voices and sound effects. Held down while the movie plays, an effect is laid on the
 * timeline from the playhead through an EffectTracker (video effects on its video track, voices and
 * sound effects on its colour track) until it is let go, ends by itself (VideoPlayback's
 * PlaybackEventListener) or the movie pauses or ends; one held into an effect already added ends
 * there (EffectConflictListener). A locked one offers its purchase instead.
 */
class PulseEffectsController implements EffectConflictListener, PlaybackEventListener {

    /** Ids below this are video effects, the others voices and sound effects. */
    private static final int FIRST_AUDIO_EFFECT = 100;

    private final EditPlayerFragment player;
    private final RecyclerView list;
    private final Handler handler = new Handler();
    private final ArrayList<HashMap<String, Object>> effects = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private ClipTimeline timeline;
    private EffectTracker tracker;

    PulseEffectsController(EditPlayerFragment editPlayer, RecyclerView effectList) {
        player = editPlayer;
        list = effectList;
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_pulse_item, parent, false);
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final HashMap<String, Object> effect = effects.get(position);
                ((TextView) holder.itemView).setText(String.valueOf(effect.get("FILTER_NAME")));
                holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getActionMasked();
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setPressed(true);
                            press(effect);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setPressed(false);
                            letGo(isVideo(effect));
                        }
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return effects.size();
            }
        };
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /** Lists the flavour's edit effects for the movie on this timeline. */
    void showEffects(ClipTimeline movieTimeline, HashMap<String, Object> flavour) {
        if (timeline != movieTimeline) {
            timeline = movieTimeline;
            tracker = new EffectTracker(timeline, this);
        }
        effects.clear();
        for (String key : new String[]{"EDIT_FLAVOUR_VIDEO_FX", "EDIT_FLAVOUR_AUDIO_FX"}) {
            Object ids = flavour.get(key);
            if (ids instanceof int[]) {
                for (int id : (int[]) ids) {
                    HashMap<String, Object> effect = FilterRepository.getFilterById(id);
                    if (effect != null) effects.add(effect);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The item at a position of the list, or null while it is not laid out. */
    View getItemView(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static boolean isVideo(HashMap<String, Object> effect) {
        return (Integer) effect.get("FILTER_ID") < FIRST_AUDIO_EFFECT;
    }

    private void press(HashMap<String, Object> effect) {
        if (((DZEditActivity) player.getActivity()).offerPurchase(effect) || !player.isPlaying()) return;
        player.advance();
        long position = player.getCurrentPosition(false);
        int id = (Integer) effect.get("FILTER_ID");
        String name = String.valueOf(effect.get("FILTER_NAME"));
        synchronized (timeline) {
            if (isVideo(effect)) {
                tracker.openVideoEffect(position, id, name);
            } else {
                tracker.openColorEffect(position, id, name);
            }
        }
    }

    private void letGo(boolean video) {
        if (player.isPlaying()) player.advance();
        close(video, player.getCurrentPosition(false));
    }

    private void close(boolean video, long position) {
        synchronized (timeline) {
            if (video) {
                tracker.closeVideoEffect(position);
            } else {
                tracker.closeColorEffect(position);
            }
        }
    }

    /** The playhead moved on: a held effect that has run into one already added ends there. */
    void onTick(long position) {
        synchronized (timeline) {
            tracker.closeEndedEffects(position);
        }
    }

    /** The movie paused or ended: the held effects end at the position. */
    void closeEffects(long position) {
        close(true, position);
        close(false, position);
    }

    @Override
    public void onEffectConflict(int type) {
        Toast.makeText(list.getContext(), R.string.edit_pulse_conflict, Toast.LENGTH_SHORT).show();
    }

    /** The held video effect's animation has ended (on the GL thread). */
    @Override
    public void onEndOfVideoInstantAction() {
        handler.post(() -> letGo(true));
    }

    /** The held sound effect has been heard to its end (on the sound thread). */
    @Override
    public void onEndOfAudioInstantAction() {
        handler.post(() -> letGo(false));
    }

    @Override
    public void onEndOfTextInstantAction() {
    }
}
