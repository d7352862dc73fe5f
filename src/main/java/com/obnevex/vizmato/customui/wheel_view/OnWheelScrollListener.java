package com.obnevex.vizmato.customui.wheel_view;

/**
 * Both callbacks receive the item position at that moment.
 */
public abstract interface OnWheelScrollListener
{
  public abstract void onScrollStarted(int position);
  
  public abstract void onScrollFinished(int position);
}
