package com.obnevex.vizmato.customui.wheel_view;

import java.util.List;

/**
 * setItems must run before getItemCount; the given list reference is stored as is.
 */
public abstract class ListWheelAdapter<T> implements WheelAdapter
{
  protected List<T> items;
  
  public int getItemCount()
  {
    return this.items.size();
  }
  
  public void setItems(List<T> items)
  {
    this.items = items;
  }
}
