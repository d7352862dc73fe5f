package com.obnevex.vizmato.tags;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevex.vizmato.YouTubeExplorer.TagFetchTask;

import java.util.ArrayList;

/**
 * Keeps at most four chosen tags in the horizontal list and locks the tag grid while all four are
 * chosen.
 */
public class TagSelectorView implements TagSelectionListener, TagRemovedListener
{
	private TagAdapter adapter;
    private View moreButton;
    private EditText input;
    TextView emptyLabel;

    private TagManager tagManager;

    public TagSelectorView(Context context, RecyclerView recyclerView, View more, EditText editText, TextView noTags)
    {
        emptyLabel = noTags;
        input = editText;
        moreButton = more;
        moreButton.setOnClickListener(new TagViewClickListener(this));
        this.tagManager = new TagManager();
        this.tagManager.setListener(this);
        // Orientation 0 is horizontal, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
        this.adapter = new TagAdapter(new ArrayList<TagItem>());
        this.adapter.setRemovedListener(this);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onTagRemoved(int position)
    {
        this.tagManager.setTagSelected(position, false);
        if (this.adapter.getItemCount() < 5)
        {
            moreButton.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.INVISIBLE);
            // Clears TagManager.locked, so tag clicks are accepted again.
            this.tagManager.setUnlocked(true);
        }
        if (this.adapter.getItemCount() < 2) {
            input.setHint("Add Tags");
        }
    }

    public void populateTags(Context context, LinearLayout container)
    {
        this.tagManager.addTags(context, container, TagFetchTask.getTags());
    }

    /**
     * The more button only appears once all four slots are filled.
     */
    public void setMoreVisible(boolean visible)
    {
        if (visible) {
            if (this.adapter.getItemCount() > 3) {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            moreButton.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.INVISIBLE);
        }
    }

    public int[] getSelectedIds()
    {
        return this.adapter.getSelectedIds();
    }

    @Override
    public boolean onTagSelected(int position)
    {
        boolean accepted = true;
        input.setHint("");
        // Fewer than four means there is room; otherwise false is returned and nothing is added.
        if (this.adapter.getItemCount() < 4)
        {
            this.adapter.addTag(this.tagManager.getTag(position));
            if (this.adapter.getItemCount() > 3)
            {
                moreButton.setVisibility(View.VISIBLE);
                // Sets TagManager.locked, so further tag clicks are ignored at
                // four tags.
                this.tagManager.setUnlocked(false);
            }
        }
        else {
            accepted = false;
        }
        return accepted;
    }

    @Override
    public boolean onTagDeselected(int position)
    {
        boolean accepted = true;
        // At four tags the grid is locked, so deselection normally arrives below that count.
        if (this.adapter.getItemCount() < 4)
        {
            this.adapter.removeTag(this.tagManager.getTag(position));
            if (this.adapter.getItemCount() < 4)
            {
                moreButton.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.INVISIBLE);
                this.tagManager.setUnlocked(true);
            }
            if (this.adapter.getItemCount() < 1) {
                input.setHint("Add Tags");
            }
        }
        else {
            accepted = false;
        }
        return accepted;
    }

}
