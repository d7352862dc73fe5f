package com.obnevex.vizmato.customui.wheel_view;

/**
 * Callback receiving the new angle value on each change.
 */
public abstract interface OnAngleChangeListener
{
  public abstract void onAngleChanged(float angle);
}
