/*
 * Maps drawable names to the integer IDs that Android resource APIs such as Resources.getDrawable
 * and ContextCompat.getDrawable take, so callers name a drawable with a checked constant rather
 * than a string. It holds no state and no logic: every member is a public static final int, and
 * the only constructor is private. A caller reads a field and passes its value to a resource
 * lookup, which resolves it against the app's packaged resource table, so a number here means
 * something only as a key into that table.
 */
package com.google.android.material;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that reads it
 * when that class is compiled. Editing a number here therefore leaves already compiled callers
 * unchanged. The values must also stay in step with the resource table, or a lookup loads another
 * drawable or throws Resources.NotFoundException.
 */
public final class R$drawable {
  /**
   * The first block is sorted by name, and each value is one more than the one before until a gap
   * appears. For example, 2131165227 plus 1 gives 2131165228 on the next line, but that arithmetic
   * holds only inside a gap-free run.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165227;

  public static final int abc_action_bar_item_background_material = 2131165228;

  public static final int abc_btn_borderless_material = 2131165229;

  public static final int abc_btn_check_material = 2131165230;

  public static final int abc_btn_check_material_anim = 2131165231;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131165232;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131165233;

  public static final int abc_btn_colored_material = 2131165234;

  public static final int abc_btn_default_mtrl_shape = 2131165235;

  public static final int abc_btn_radio_material = 2131165236;

  public static final int abc_btn_radio_material_anim = 2131165237;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165238;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165239;

  /**
   * Only two switch frames have constants here, and their IDs are consecutive, 2131165240 and
   * 2131165241. Stepping through IDs will not reach any frame named between 00001 and 00012.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165240;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165241;

  public static final int abc_cab_background_internal_bg = 2131165242;

  public static final int abc_cab_background_top_material = 2131165243;

  public static final int abc_cab_background_top_mtrl_alpha = 2131165244;

  public static final int abc_control_background_material = 2131165245;

  public static final int abc_dialog_material_background = 2131165246;

  public static final int abc_edit_text_material = 2131165247;

  public static final int abc_ic_ab_back_material = 2131165248;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165249;

  public static final int abc_ic_clear_material = 2131165250;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165251;

  public static final int abc_ic_go_search_api_material = 2131165252;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165253;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165254;

  public static final int abc_ic_menu_overflow_material = 2131165255;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165256;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165257;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131165258;

  public static final int abc_ic_search_api_material = 2131165259;

  public static final int abc_ic_voice_search_api_material = 2131165260;

  public static final int abc_item_background_holo_dark = 2131165261;

  public static final int abc_item_background_holo_light = 2131165262;

  public static final int abc_list_divider_material = 2131165263;

  public static final int abc_list_divider_mtrl_alpha = 2131165264;

  public static final int abc_list_focused_holo = 2131165265;

  public static final int abc_list_longpressed_holo = 2131165266;

  public static final int abc_list_pressed_holo_dark = 2131165267;

  public static final int abc_list_pressed_holo_light = 2131165268;

  public static final int abc_list_selector_background_transition_holo_dark = 2131165269;

  public static final int abc_list_selector_background_transition_holo_light = 2131165270;

  public static final int abc_list_selector_disabled_holo_dark = 2131165271;

  public static final int abc_list_selector_disabled_holo_light = 2131165272;

  public static final int abc_list_selector_holo_dark = 2131165273;

  public static final int abc_list_selector_holo_light = 2131165274;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165275;

  public static final int abc_popup_background_mtrl_mult = 2131165276;

  /**
   * The indicator, default and small rating bar drawables take three consecutive IDs, 2131165277
   * to 2131165279, one per variant.
   */
  public static final int abc_ratingbar_indicator_material = 2131165277;

  public static final int abc_ratingbar_material = 2131165278;

  public static final int abc_ratingbar_small_material = 2131165279;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165280;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165281;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165282;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131165283;

  public static final int abc_scrubber_track_mtrl_alpha = 2131165284;

  public static final int abc_seekbar_thumb_material = 2131165285;

  public static final int abc_seekbar_tick_mark_material = 2131165286;

  public static final int abc_seekbar_track_material = 2131165287;

  public static final int abc_spinner_mtrl_am_alpha = 2131165288;

  public static final int abc_spinner_textfield_background_material = 2131165289;

  public static final int abc_star_black_48dp = 2131165290;

  public static final int abc_star_half_black_48dp = 2131165291;

  public static final int abc_switch_thumb_material = 2131165292;

  public static final int abc_switch_track_mtrl_alpha = 2131165293;

  public static final int abc_tab_indicator_material = 2131165294;

  public static final int abc_tab_indicator_mtrl_alpha = 2131165295;

  public static final int abc_text_cursor_material = 2131165296;

  public static final int abc_text_select_handle_left_mtrl = 2131165297;

  public static final int abc_text_select_handle_middle_mtrl = 2131165298;

  public static final int abc_text_select_handle_right_mtrl = 2131165299;

  public static final int abc_textfield_activated_mtrl_alpha = 2131165300;

  public static final int abc_textfield_default_mtrl_alpha = 2131165301;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165302;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131165303;

  public static final int abc_textfield_search_material = 2131165304;

  /**
   * The next field jumps from 2131165305 to 2131165308, and 2131165306 and 2131165307 have no
   * field in this class. IDs are not dense, so no field may be derived by adding an offset to
   * another.
   */
  public static final int abc_vector_test = 2131165305;

  /**
   * Hiding and showing each have their own ID, so code that swaps the password icon must keep both
   * values, not toggle one.
   */
  public static final int avd_hide_password = 2131165308;

  public static final int avd_show_password = 2131165309;

  /**
   * Checkbox and radio each have a resting drawable per state and an animation per transition,
   * four IDs per control. Radio starts at 2131165322, not at 2131165320 after the checkbox's
   * 2131165319.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165316;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165317;

  public static final int btn_checkbox_unchecked_mtrl = 2131165318;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165319;

  public static final int btn_radio_off_mtrl = 2131165322;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131165323;

  public static final int btn_radio_on_mtrl = 2131165324;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131165325;

  /**
   * Values resume at 2131165350 after 2131165325 on the radio block, another gap of unlisted IDs.
   */
  public static final int design_fab_background = 2131165350;

  public static final int design_ic_visibility = 2131165351;

  public static final int design_ic_visibility_off = 2131165352;

  /**
   * Here 2131165354 skips 2131165353, which is declared near the end as design_password_eye, so
   * declaration order does not follow numeric order.
   */
  public static final int design_snackbar_background = 2131165354;

  public static final int ic_clear_black_24 = 2131165368;

  public static final int ic_clock_black_24dp = 2131165369;

  public static final int ic_keyboard_black_24dp = 2131165373;

  public static final int ic_m3_chip_check = 2131165374;

  public static final int ic_m3_chip_checked_circle = 2131165375;

  public static final int ic_m3_chip_close = 2131165376;

  public static final int ic_mtrl_checked_circle = 2131165377;

  public static final int ic_mtrl_chip_checked_black = 2131165378;

  public static final int ic_mtrl_chip_checked_circle = 2131165379;

  public static final int ic_mtrl_chip_close_circle = 2131165380;

  public static final int m3_appbar_background = 2131165392;

  public static final int m3_avd_hide_password = 2131165393;

  public static final int m3_avd_show_password = 2131165394;

  public static final int m3_password_eye = 2131165395;

  public static final int m3_popupmenu_background_overlay = 2131165396;

  public static final int m3_radiobutton_ripple = 2131165397;

  public static final int m3_selection_control_ripple = 2131165398;

  public static final int m3_tabs_background = 2131165399;

  public static final int m3_tabs_line_indicator = 2131165400;

  public static final int m3_tabs_rounded_line_indicator = 2131165401;

  public static final int m3_tabs_transparent_background = 2131165402;

  /**
   * The value after 2131165403 is 2131165405; 2131165404 belongs to
   * material_ic_calendar_black_24dp, declared further down.
   */
  public static final int material_cursor_drawable = 2131165403;

  public static final int material_ic_clear_black_24dp = 2131165405;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165407;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165408;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165409;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165410;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131165411;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131165412;

  public static final int mtrl_bottomsheet_drag_handle = 2131165413;

  /**
   * Three checkbox states (checked, unchecked, indeterminate) give 3 × 2 = 6 ordered from-to
   * pairs, and all six are present as 2131165417 to 2131165422.
   */
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165417;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165418;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165419;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165420;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165421;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165422;

  public static final int mtrl_checkbox_button_unchecked_checked = 2131165423;

  public static final int mtrl_dialog_background = 2131165424;

  public static final int mtrl_ic_arrow_drop_up = 2131165427;

  public static final int mtrl_ic_check_mark = 2131165429;

  public static final int mtrl_ic_checkbox_checked = 2131165430;

  public static final int mtrl_ic_checkbox_unchecked = 2131165431;

  public static final int mtrl_ic_error = 2131165432;

  public static final int mtrl_ic_indeterminate = 2131165433;

  public static final int mtrl_popupmenu_background = 2131165435;

  public static final int mtrl_popupmenu_background_overlay = 2131165436;

  /**
   * Thumb drawables cover the plain states and the named transitions between checked, unchecked
   * and pressed. They run without a gap from 2131165437 to 2131165446, followed by the two track
   * drawables.
   */
  public static final int mtrl_switch_thumb = 2131165437;

  public static final int mtrl_switch_thumb_checked = 2131165438;

  public static final int mtrl_switch_thumb_checked_pressed = 2131165439;

  public static final int mtrl_switch_thumb_checked_unchecked = 2131165440;

  public static final int mtrl_switch_thumb_pressed = 2131165441;

  public static final int mtrl_switch_thumb_pressed_checked = 2131165442;

  public static final int mtrl_switch_thumb_pressed_unchecked = 2131165443;

  public static final int mtrl_switch_thumb_unchecked = 2131165444;

  public static final int mtrl_switch_thumb_unchecked_checked = 2131165445;

  public static final int mtrl_switch_thumb_unchecked_pressed = 2131165446;

  public static final int mtrl_switch_track = 2131165447;

  public static final int mtrl_switch_track_decoration = 2131165448;

  public static final int mtrl_tabs_default_indicator = 2131165449;

  /**
   * The notification backgrounds run from 2131165451 to 2131165462 with no gap, split into normal
   * and low variants, each with a pressed form.
   */
  public static final int notification_action_background = 2131165451;

  public static final int notification_bg = 2131165452;

  public static final int notification_bg_low = 2131165453;

  public static final int notification_bg_low_normal = 2131165454;

  public static final int notification_bg_low_pressed = 2131165455;

  public static final int notification_bg_normal = 2131165456;

  public static final int notification_bg_normal_pressed = 2131165457;

  public static final int notification_icon_background = 2131165458;

  public static final int notification_template_icon_bg = 2131165459;

  public static final int notification_template_icon_low_bg = 2131165460;

  public static final int notification_tile_bg = 2131165461;

  public static final int notify_panel_notification_icon_bg = 2131165462;

  public static final int test_level_drawable = 2131165467;

  public static final int tooltip_frame_dark = 2131165468;

  public static final int tooltip_frame_light = 2131165469;

  /**
   * From here to the end, every field fills a gap in the list above rather than extending it. For
   * example, 2131165353 sits between design_ic_visibility_off at 2131165352 and
   * design_snackbar_background at 2131165354. Code that lists these fields and expects ascending
   * values must sort them first.
   */
  public static final int design_password_eye = 2131165353;

  public static final int ic_arrow_back_black_24 = 2131165365;

  public static final int ic_search_black_24 = 2131165382;

  public static final int material_ic_calendar_black_24dp = 2131165404;

  public static final int material_ic_edit_black_24dp = 2131165406;

  /**
   * These three values, 2131165414 to 2131165416, lead straight into 2131165417 at the first
   * checkbox icon transition. The checkbox group therefore spans 2131165414 to 2131165423 with no
   * hole once both places are counted.
   */
  public static final int mtrl_checkbox_button = 2131165414;

  public static final int mtrl_checkbox_button_checked_unchecked = 2131165415;

  public static final int mtrl_checkbox_button_icon = 2131165416;

  /**
   * 2131165425 and 2131165426 fall between mtrl_dialog_background at 2131165424 and
   * mtrl_ic_arrow_drop_up at 2131165427. 2131165428 sits between the drop-up arrow and the check
   * mark at 2131165429.
   */
  public static final int mtrl_dropdown_arrow = 2131165425;

  public static final int mtrl_ic_arrow_drop_down = 2131165426;

  public static final int mtrl_ic_cancel = 2131165428;

  /**
   * 2131165434 falls between mtrl_ic_indeterminate at 2131165433 and mtrl_popupmenu_background at
   * 2131165435.
   */
  public static final int mtrl_navigation_bar_item_background = 2131165434;

  /**
   * 2131165450 closes the hole between mtrl_tabs_default_indicator at 2131165449 and
   * notification_action_background at 2131165451.
   */
  public static final int navigation_empty_icon = 2131165450;

  /**
   * With the class final, this private constructor keeps the type from being instantiated or
   * subclassed, so all access goes through the static fields.
   */
  private R$drawable() {}
}
