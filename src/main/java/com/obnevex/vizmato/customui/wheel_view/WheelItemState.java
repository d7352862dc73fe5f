package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.drawable.Drawable;

/**
 * A new state is enabled, not dirty, unhighlighted and has no drawable.
 */
class WheelItemState
{
  boolean dirty;
  boolean enabled = true;
  Drawable drawable;
  boolean highlighted;
  
  WheelItemState() {}
  
  WheelItemState(boolean highlighted)
  {
    this();
    this.highlighted = highlighted;
  }
}
