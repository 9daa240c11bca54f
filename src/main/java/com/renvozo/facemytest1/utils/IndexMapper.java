package com.renvozo.facemytest1.utils;

public class IndexMapper
{
  /**
   * Only forwards to DisplayUtils.dpToPx; any mapping rule lives there.
   */
  public static int mapIndex(int forwardIndex)
  {
    return DisplayUtils.dpToPx(forwardIndex);
  }
}
