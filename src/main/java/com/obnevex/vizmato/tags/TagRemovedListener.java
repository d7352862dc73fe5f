package com.obnevex.vizmato.tags;

abstract interface TagRemovedListener
{
    /**
     * Receives the tag's index in TagManager's list, not its adapter position.
     */
    public abstract void onTagRemoved(int position);
}
