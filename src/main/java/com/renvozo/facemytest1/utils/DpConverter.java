/*
 * Holds one static conversion method and no state.
 */
package com.renvozo.facemytest1.utils;

public class DpConverter
{
  /**
   * Only forwards to DisplayUtils.dpToPx (a size in dp to px); any mapping rule lives there.
   */
  public static int dpToPx(int dp)
  {
    return DisplayUtils.dpToPx(dp);
  }
}
