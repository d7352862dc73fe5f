package com.obnevex.vizmato.customui.wheel_view;

/**
 * Reports the clicked position and whether that item is now selected.
 */
public abstract interface OnItemClickListener
{
  public abstract void onItemClicked(WheelAdapter adapter, int position, boolean selected);
}
