/*
 * Maps drawable names to fixed int values in a final class that code reads only through its static
 * fields; no logic runs here.
 */
package com.evdenor.manager;

/**
 * Each field is a compile-time constant, so the Java compiler copies its value into every class
 * that reads it; changing a value means recompiling those classes too.
 */
public final class DrawableIds {
  /**
   * Values are distinct and rise in declaration order, with gaps between some neighbours.
   */
  public static final int arrow_left=2131230819;
  public static final int arrow_right=2131230820;
  public static final int common_full_open_on_phone=2131230895;
  /**
   * From here the eighteen common_google_signin entries run without gaps, from 2131230896 through
   * 2131230913.
   */
  public static final int common_google_signin_btn_icon_dark=2131230896;
  public static final int common_google_signin_btn_icon_dark_focused=2131230897;
  public static final int common_google_signin_btn_icon_dark_normal=2131230898;
  public static final int common_google_signin_btn_icon_dark_normal_background=2131230899;
  public static final int common_google_signin_btn_icon_disabled=2131230900;
  public static final int common_google_signin_btn_icon_light=2131230901;
  public static final int common_google_signin_btn_icon_light_focused=2131230902;
  public static final int common_google_signin_btn_icon_light_normal=2131230903;
  public static final int common_google_signin_btn_icon_light_normal_background=2131230904;
  public static final int common_google_signin_btn_text_dark=2131230905;
  public static final int common_google_signin_btn_text_dark_focused=2131230906;
  public static final int common_google_signin_btn_text_dark_normal=2131230907;
  public static final int common_google_signin_btn_text_dark_normal_background=2131230908;
  public static final int common_google_signin_btn_text_disabled=2131230909;
  public static final int common_google_signin_btn_text_light=2131230910;
  public static final int common_google_signin_btn_text_light_focused=2131230911;
  public static final int common_google_signin_btn_text_light_normal=2131230912;
  public static final int common_google_signin_btn_text_light_normal_background=2131230913;
  public static final int googleg_disabled_color_18=2131230932;
  public static final int googleg_standard_color_18=2131230933;
  /**
   * The notification entries skip one value after notification_action_background; the eleven that
   * follow run consecutively.
   */
  public static final int notification_action_background=2131231055;
  public static final int notification_bg=2131231057;
  public static final int notification_bg_low=2131231058;
  public static final int notification_bg_low_normal=2131231059;
  public static final int notification_bg_low_pressed=2131231060;
  public static final int notification_bg_normal=2131231061;
  public static final int notification_bg_normal_pressed=2131231062;
  public static final int notification_icon_background=2131231063;
  public static final int notification_template_icon_bg=2131231064;
  public static final int notification_template_icon_low_bg=2131231065;
  public static final int notification_tile_bg=2131231066;
  public static final int notify_panel_notification_icon_bg=2131231067;
  /**
   * The only entry with the package's own prefix, and the highest value in the class.
   */
  public static final int evdenor_ic_close=2131231079;
}
