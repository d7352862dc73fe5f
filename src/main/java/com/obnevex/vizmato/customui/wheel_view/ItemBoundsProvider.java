package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

public abstract interface ItemBoundsProvider
{
  /**
   * Writes the item's box into the caller's rect rather than returning one.
   */
  public abstract void computeBounds(WheelItemInfo itemInfo, Rect rect);
}
