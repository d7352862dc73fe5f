/*
 * Sets up a test editing screen around a MoviePlayer. onCreate() points the player at test.mp4 in
 * external storage, places its fragment in the preview area, and attaches the list adapters and
 * button listeners. Those helpers keep a reference to this activity and reach player, exporter and
 * speed through it when clicked, which is why these fields are package-private. The activity also
 * listens to the player: once ready it shows the duration and installs a progress listener, a load
 * failure shows a toast, and onDestroy() releases the player.
 */
package com.obnevex.vizmato_framework.test;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.vizmatp.R;
import com.obnevex.vizmato_framework.types.PlayerError;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.player.ExportHolder;
import com.obnevex.vizmato_framework.player.Exporter;
import com.obnevex.vizmato_framework.api.MoviePlayer;
import com.obnevex.vizmato_framework.api.PlayerEventListener;
import com.obnevex.vizmato_framework.api.MoviePlayerFactory;

import java.util.Locale;

public class VZTestEditActivity extends AppCompatActivity implements PlayerEventListener {

    private static final String TAG = VZTestEditActivity.class.getSimpleName();

    MoviePlayer player;
    ExportHolder exportHolder;
    Exporter exporter;
    /**
     * Signed speed level; updateSpeedLabel() looks only at its sign, and the decrease button stops
     * it at -1.
     */
    int speed;
    long frameDelay = 1000;

    private TextView currentSpeedText;
    TextView currentTimeText;
    private TextView durationText;

    /**
     * Maps the sign of speed to an effect and a label, so 2 and 1 both give fast forward, 0 gives
     * normal and -1 slow motion. It needs currentSpeedText, which setupLists() assigns.
     */
    final void updateSpeedLabel() {
        if (speed > 0) {
            player.setSpeedEffect(SpeedEffect.VZFastForward);
            currentSpeedText.setText("FF");
        } else if (speed < 0) {
            player.setSpeedEffect(SpeedEffect.VZSlowMotion);
            currentSpeedText.setText("SM");
        } else {
            player.setSpeedEffect(SpeedEffect.VZNormal);
            currentSpeedText.setText("Normal");
        }
    }

    /**
     * Binds six horizontal lists, each adapter holding this activity; currentSpeedText is looked
     * up here as well, before any speed button can be clicked.
     */
    private void setupLists() {
        currentSpeedText = (TextView) this.findViewById(R.id.current_speed);

        RecyclerView themesList;
        themesList = (RecyclerView) this.findViewById(R.id.themes_list);
        themesList.setAdapter(new ThemesAdapter(this));
        themesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView filtersList;
        filtersList = (RecyclerView) this.findViewById(R.id.filters_list);
        filtersList.setAdapter(new FiltersAdapter(this));
        filtersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView visualsList;
        visualsList = (RecyclerView) this.findViewById(R.id.ia_visual_list);
        visualsList.setAdapter(new VisualsAdapter(this));
        visualsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView stickersList;
        stickersList = (RecyclerView) this.findViewById(R.id.ia_stickers_list);
        stickersList.setAdapter(new StickersAdapter(this));
        stickersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView audioList;
        audioList = (RecyclerView) this.findViewById(R.id.ia_audio_list);
        audioList.setAdapter(new AudioAdapter(this));
        audioList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView clipsList;
        clipsList = (RecyclerView) this.findViewById(R.id.ia_clips_list);
        clipsList.setAdapter(new AudioClipAdapter(this));
        clipsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_framework_edit_test);

        String videoFile = Environment.getExternalStorageDirectory() + "/test.mp4";
        // The player is created and given its source before its fragment is added and before any
        // listener can read it.
        player = MoviePlayerFactory.create();
        player.setSource(videoFile);

        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.edit_preview, player.asFragment());
        // commit() schedules the transaction, so the fragment is attached later, not at this
        // point.
        fragmentTransaction.commit();

        // effectsLayout is fetched before the toggle listener is built because that listener keeps
        // the view.
        View effectsLayout = this.findViewById(R.id.effects_layout);
        setupLists();
        findViewById(R.id.show_effects).setOnClickListener(new ToggleVisibilityListener(this, effectsLayout));

        currentTimeText = (TextView) this.findViewById(R.id.current_time);
        durationText = (TextView) this.findViewById(R.id.duration);

        findViewById(R.id.increase).setOnClickListener(new IncreaseSpeedListener(this));
        findViewById(R.id.decrease).setOnClickListener(new SpeedDecreaseListener(this));

        findViewById(R.id.music).setOnClickListener(new PickMusicListener(this));
        findViewById(R.id.no_music).setOnClickListener(new RemoveMusicListener(this));
        findViewById(R.id.endA).setOnClickListener(new EndAudioListener(this));
        findViewById(R.id.endV).setOnClickListener(new EndVisualListener(this));
        findViewById(R.id.endS).setOnClickListener(new EndStickerListener(this));
        findViewById(R.id.endR).setOnClickListener(new EndReverseListener(this));

        findViewById(R.id.save).setOnClickListener(new SaveExportListener(this));
        findViewById(R.id.reverse).setOnClickListener(new ReverseListener(this));
        findViewById(R.id.pause).setOnClickListener(new PauseListener(this));
        findViewById(R.id.play).setOnClickListener(new PlayListener(this));

        // The activity registers itself last, after durationText, which the ready callback writes,
        // has been looked up.
        player.setPlayerListener(this);
    }

    /**
     * Only readiness and load failure update the screen; these other player callbacks take no
     * action.
     */
    @Override
    public void moviePlayerWillStartLoading() {

    }

    @Override
    public void moviePlayerReadyToPlay() {
        // The duration comes in whole seconds. For example, 3725 s is shown as 01:02:05. Hours
        // have no upper bound.
        int seconds = (int) player.getDurationSeconds();
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;

        durationText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds));

        // A new progress listener is installed each time the player reports it is ready, never
        // before.
        player.setProgressListener(new PlaybackProgressListener(this));
    }

    @Override
    public void moviePlayerDidStartPlayback() {

    }

    @Override
    public void moviePlayerDidPausePlayback() {

    }

    @Override
    public void moviePlaybackDidReachEnd() {

    }

    @Override
    public void moviePlayerSeekDidFinish() {

    }

    @Override
    public void moviePlayerLoadFailedWithError(PlayerError error) {

        // The message shows the error's string form.
        Toast.makeText(this, "Error:" + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released when the activity is destroyed, after the superclass callback has
        // run.
        player.releasePlayer();
    }
}
