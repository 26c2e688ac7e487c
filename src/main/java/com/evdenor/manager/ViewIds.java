package com.evdenor.manager;

/**
 * View ids of the carousel layouts held as int constants, as aapt assigns them from src/main/res
 * (the R class generated in the build has the same values). A stale value makes RemoteViews act on
 * a missing view; because these are compile-time constants, every user must be recompiled after a
 * change.
 */
public final class ViewIds {
  public static final int carousel=2130903042;
  public static final int image=2130903040;
  public static final int notification_nav_left=2130903041;
  public static final int notification_nav_right=2130903043;
}
