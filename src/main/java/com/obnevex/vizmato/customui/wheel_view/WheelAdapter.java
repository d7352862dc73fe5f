package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.drawable.Drawable;

/**
 * Supplies the count, drawable and label for each wheel position.
 */
public abstract interface WheelAdapter
{
  public abstract int getItemCount();
  
  public abstract Drawable getItemDrawable(int position);
  
  public abstract String getItemLabel(int position);
}
