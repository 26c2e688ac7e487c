package com.evdenor.manager;

/**
 * Layout resource ids held as int constants, as aapt assigns them from src/main/res (the R class
 * generated in the build has the same values). A stale value makes RemoteViews inflate the wrong
 * layout or fail; because these are compile-time constants, every user must be recompiled after a
 * change.
 */
public final class LayoutIds {
  public static final int item_carousel=2130837504;
  public static final int notification_carousel_layout=2130837505;
}
