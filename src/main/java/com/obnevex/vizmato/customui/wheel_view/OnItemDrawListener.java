package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.drawable.Drawable;

/**
 * Called per item with the wheel, its drawable and its position.
 */
public abstract interface OnItemDrawListener
{
  public abstract void onDrawItem(WheelView wheelView, Drawable drawable, int position);
}
