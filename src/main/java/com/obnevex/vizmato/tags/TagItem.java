package com.obnevex.vizmato.tags;

import android.widget.TextView;

/**
 * position indexes TagManager.tags; id is what getSelectedIds reports.
 */
class TagItem
{
    boolean selected;
    int id;
    int position;
    String label;
    TextView view;

    TagItem(int id, int position, String label, TextView view)
    {
        this.id = id;
        this.position = position;
        this.label = label;
        this.view = view;
    }
}
