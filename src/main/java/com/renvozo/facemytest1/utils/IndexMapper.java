package com.renvozo.facemytest1.utils;

public class IndexMapper
{
  /**
   * Only forwards to DisplayUtils.dpToPx (a size in dp to px); any mapping rule lives there.
   */
  public static int mapIndex(int forwardIndex)
  {
    return DisplayUtils.dpToPx(forwardIndex);
  }
}
