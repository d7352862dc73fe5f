/*
 * Backs the main music list. Position 0 is a no-music choice, position 1 a title row, then come
 * the tracks, then cards of two genres each after the end of displayList. allItems holds the
 * tracks after two null placeholders, so track positions equal displayList indexes. Binding
 * restores the previous session's track once, keeps the selected row's animation in step with the
 * player, and decodes each genre image once into genreDrawables. GenreCardViewHolder reports genre
 * taps through callback.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obnevex.vizmato.fragments.DZMusicListFragment;
import com.obnevex.vizmato.track.AudioTrack2;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;

public class ViztunesAdapter extends AudioListAdapter {

    private static final String TAG = ViztunesAdapter.class.getSimpleName();
    DZMusicListFragment.DZMusicListCallback callback;

    /**
     * genreNames, genreImageIds and genreDrawables are parallel arrays indexed by genre index.
     * genreImageIds must be at least as long as genreNames.
     */
    String genreNames[];
    private int genreImageIds[];
    /**
     * Cache of rounded genre backgrounds, filled lazily in onBindViewHolder. A null slot means the
     * image has not been decoded yet.
     */
    private Drawable genreDrawables[];

    public ViztunesAdapter(Context context, ArrayList<AudioTrack2> files, AudioPlayerCallback player) {
        // The tracks are copied into a new list, so the two placeholder inserts below leave the
        // caller's list unchanged.
        allItems = new ArrayList<AudioTrack2>(files);
        allItems.add(0, null); // Placeholder for no music
        allItems.add(1, null); // Placeholder for header
        this.context = context;
        this.player = player;
        Resources resource = context.getResources();
        // Card elevation of the selected row. Deselected rows use 0.
        elevation = resource.getDimension(R.dimen.music_elevation);
        genreNames = FilterRepository.getMoodNames();
        genreImageIds = FilterRepository.getMoodIcons();
        genreDrawables = new Drawable[genreNames.length];
        // displayList and allItems are the same list until a search filters it. getItemCount and
        // getItemViewType both read displayList.
        displayList = allItems;
        activePath = this.player.getActivePath();
        restoreSelection();
    }

    // Each genre card holds two genres
    private int getGenreCardCount()
    {
        // Rounds up so an odd count gets a last card with one genre. For example, 7 genres give
        // ceil(3.5) = 4 cards.
        return (int) Math.ceil((double) genreNames.length / (double) 2);
    }

    @Override
    public int getItemCount() {
        // Example: 10 tracks give displayList.size() = 12 with the placeholders. With 7 genres the
        // count is 12 + 4 = 16, and positions 12 to 15 are genre cards.
        return displayList.size() + getGenreCardCount();
    }

    @Override
    public int getItemViewType(int position) {
        // 0: page header, 1: track item, 2: genre card
        int viewType = 1;
        switch (position) {
            case 0:
                // No music placeholder is shown as a track item
                viewType = 1;
                break;
            case 1:
                viewType = 0;
                break;
            default:
                // Every position at or past displayList.size() falls into the genre-card range.
                if (position > 1 && position < displayList.size())
                    viewType = 1;
                else
                    viewType = 2;
                break;
        }
        return viewType;
    }

    @Override
    public AudioListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AudioListViewHolder holder;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_header_item, parent, false);
            holder = new HeaderViewHolder(this, v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
            holder = new MusicViewHolder2(this, v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_card_item, parent, false);
            holder = new GenreCardViewHolder(this, v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AudioListViewHolder holder, final int position) {
        if (holder instanceof MusicViewHolder2) {
            MusicViewHolder2 vHolder = (MusicViewHolder2) holder;
            // The card height is set for each row below, since a recycled holder may have shown
            // the other kind of row.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vHolder.cardView.getLayoutParams();
            // The no-music row is highlighted only while no track is selected. Its tag is cleared
            // so a recycled card keeps no old track.
            if (allItems.size() > 0 && allItems.get(0) == null && position == 0) {
                vHolder.title.setText(R.string.no_music_text);
                vHolder.animView.setVisibility(View.GONE);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
                if (currentTrack != null) {
                    vHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
                } else {
                    vHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
                }
                vHolder.cardView.setTag(null);
                vHolder.description.setVisibility(View.GONE);
                vHolder.duration.setVisibility(View.GONE);
                vHolder.ellipse.setVisibility(View.GONE);
            } else {
                // Views hidden for the no-music row are shown again, since holders are recycled
                // between both kinds of row.
                vHolder.description.setVisibility(View.VISIBLE);
                vHolder.duration.setVisibility(View.VISIBLE);
                vHolder.ellipse.setVisibility(View.VISIBLE);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);
                AudioTrack2 current = displayList.get(position);
                vHolder.title.setText(current.getTitle());
                vHolder.description.setText(current.getDescription());
                vHolder.cardView.setTag(current);
                vHolder.duration.setText(AppUtils.formatDuration(current.getDuration()));
                if (activePath.equals(current.getPath()) && pendingSelect) {
                    // This is the track from previous session
                    currentTrack = current;
                    // Row 0, the no-music card, must be rebound now that currentTrack is set. The
                    // refresh is posted because RecyclerView does not accept change notifications
                    // while it is binding or laying out.
                    vHolder.title.post(new HeaderRefreshTask(this));
                    current.setSelected(true);
                    player.onAudioSelected(current);
                    // This will prevent auto start of player with previous session track
                    pendingSelect = false;
                    player.pausePlayer();
                }
                if (current.isSelected()) {
                    // If current track is selected
                    vHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
                    vHolder.cardView.setCardElevation(elevation);
                    vHolder.animView.setVisibility(View.VISIBLE);
                    // If the view has no background yet, music_bar_anim is set as the background
                    // first. Either way, the animation runs only while the player is playing.
                    vHolder.animation = (AnimationDrawable) vHolder.animView.getBackground();
                    if (vHolder.animation != null) {
                        if (!player.isPlaying()) {
                            vHolder.animation.stop();
                        } else {
                            vHolder.animation.start();
                        }
                    } else {
                        vHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                        vHolder.animation = (AnimationDrawable) vHolder.animView.getBackground();
                        if (!player.isPlaying()) {
                            vHolder.animation.stop();
                        } else {
                            vHolder.animation.start();
                        }
                    }
                } else {
                    vHolder.animView.setVisibility(View.GONE);
                    vHolder.cardView.setCardElevation(0);
                    vHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
                    // Stopping and dropping the animation keeps a recycled row from animating for
                    // a track that is no longer selected.
                    if (vHolder.animation != null) {
                        vHolder.animation.stop();
                        vHolder.animation = null;
                    }
                }
            }
            // The params are written back so the height change takes effect.
            vHolder.cardView.setLayoutParams(params);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vHolder = (HeaderViewHolder) holder;
            vHolder.headerTitle.setText(R.string.music_viztunes_popular_tracks);
        } else if (holder instanceof GenreCardViewHolder) {
            GenreCardViewHolder vHolder = (GenreCardViewHolder) holder;

            // The card number times two gives the first genre of the card. For example, with
            // displayList.size() = 12, position 13 is card 1 and shows genres 2 and 3.
            int firstIndex = (position - displayList.size()) * 2;
            vHolder.firstGenreName.setText(genreNames[firstIndex]);
            vHolder.firstGenreHolder.setOnClickListener(vHolder);

            // Each genre image is decoded and rounded only the first time its index is bound, then
            // reused from genreDrawables.
            Drawable genreBack = genreDrawables[firstIndex];
            if (genreBack == null) {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), genreImageIds[firstIndex]);
                RoundedBitmapDrawable back = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
                back.setCornerRadius(AppUtils.getDimension(context, R.dimen.music_viztunes_genre_card_radius));
                genreBack = back;
                genreDrawables[firstIndex] = genreBack;
            }
            vHolder.firstGenreBackground.setBackground(genreBack);
            // This tag is the genre index that GenreCardViewHolder.onClick uses to look up the
            // name.
            vHolder.firstGenreName.setTag(firstIndex);

            firstIndex++;
            // Only the last card of an odd count has no second genre. With 7 genres, card 3 starts
            // at index 6, and index 7 is out of range.
            if (firstIndex < genreNames.length) {
                vHolder.secondGenreName.setTag(firstIndex);
                vHolder.secondGenreName.setText(genreNames[firstIndex]);
                genreBack = genreDrawables[firstIndex];
                if (genreBack == null) {
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), genreImageIds[firstIndex]);
                    RoundedBitmapDrawable back = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
                    back.setCornerRadius(AppUtils.getDimension(context, R.dimen.music_viztunes_genre_card_radius));
                    genreBack = back;
                    genreDrawables[firstIndex] = genreBack;
                }
                vHolder.secondGenreBackground.setBackground(genreBack);
                vHolder.secondGenreHolder.setVisibility(View.VISIBLE);
                vHolder.secondGenreHolder.setOnClickListener(vHolder);
            } else {
                // INVISIBLE keeps the empty half's space in the layout.
                vHolder.secondGenreHolder.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void addNoMusicPlaceholder() {
    }

    @Override
    public void removeNoMusicPlaceholder() {
    }

    public void setCallback(DZMusicListFragment.DZMusicListCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean hasTracks() {
        return true;
    }

    @Override
    public boolean hasNext() {
        // The last track is at displayList.size() - 1 because the genre cards are not in
        // displayList.
        return (getSelectedIndex() != displayList.size() - 1);
    }

    @Override
    public boolean hasPrevious() {
        // The first track sits at position 2, after the two placeholders, so only that track has
        // no previous one.
        return (2 != getSelectedIndex());
    }
}
