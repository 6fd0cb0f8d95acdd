/*
 * Defines a fixed table of int identifiers for named drawable entries, as 143 public static final
 * fields with no methods or instance state. Eight are blank finals assigned by the static
 * initializer, and the rest have inline initializers. Every value is distinct, and values rise in
 * declaration order, which is also the alphabetical order of the names.
 */
package app.ui.resources;

/**
 * Final with no declared constructor, so it gets the implicit public one; an instance carries no
 * state, and all use goes through the static fields.
 */
public final class DrawableResources {
    /**
     * This is the lowest value in the table. Inline initializers like this one are compile-time
     * constants that javac copies into reading classes, so a changed value reaches them only after
     * they are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230759;
    public static final int abc_action_bar_item_background_material = 2131230760;
    public static final int abc_btn_borderless_material = 2131230761;
    public static final int abc_btn_check_material = 2131230762;
    /**
     * Neighbouring names here differ by one: 2131230762 above, 2131230763 here, and 2131230764
     * below.
     */
    public static final int abc_btn_check_material_anim = 2131230763;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230764;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230765;
    public static final int abc_btn_colored_material = 2131230766;
    public static final int abc_btn_default_mtrl_shape = 2131230767;
    public static final int abc_btn_radio_material = 2131230768;
    public static final int abc_btn_radio_material_anim = 2131230769;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230770;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230771;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230772;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230773;
    public static final int abc_cab_background_internal_bg = 2131230774;
    public static final int abc_cab_background_top_material = 2131230775;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230776;
    public static final int abc_control_background_material = 2131230777;
    public static final int abc_dialog_material_background = 2131230778;
    public static final int abc_edit_text_material = 2131230779;
    public static final int abc_ic_ab_back_material = 2131230780;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230781;
    public static final int abc_ic_clear_material = 2131230782;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230783;
    public static final int abc_ic_go_search_api_material = 2131230784;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230785;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230786;
    public static final int abc_ic_menu_overflow_material = 2131230787;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230788;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230789;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230790;
    public static final int abc_ic_search_api_material = 2131230791;
    public static final int abc_ic_star_black_16dp = 2131230792;
    public static final int abc_ic_star_black_36dp = 2131230793;
    public static final int abc_ic_star_black_48dp = 2131230794;
    public static final int abc_ic_star_half_black_16dp = 2131230795;
    public static final int abc_ic_star_half_black_36dp = 2131230796;
    public static final int abc_ic_star_half_black_48dp = 2131230797;
    public static final int abc_ic_voice_search_api_material = 2131230798;
    public static final int abc_item_background_holo_dark = 2131230799;
    public static final int abc_item_background_holo_light = 2131230800;
    public static final int abc_list_divider_material = 2131230801;
    public static final int abc_list_divider_mtrl_alpha = 2131230802;
    public static final int abc_list_focused_holo = 2131230803;
    public static final int abc_list_longpressed_holo = 2131230804;
    public static final int abc_list_pressed_holo_dark = 2131230805;
    public static final int abc_list_pressed_holo_light = 2131230806;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230807;
    public static final int abc_list_selector_background_transition_holo_light = 2131230808;
    public static final int abc_list_selector_disabled_holo_dark = 2131230809;
    public static final int abc_list_selector_disabled_holo_light = 2131230810;
    public static final int abc_list_selector_holo_dark = 2131230811;
    public static final int abc_list_selector_holo_light = 2131230812;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230813;
    public static final int abc_popup_background_mtrl_mult = 2131230814;
    public static final int abc_ratingbar_indicator_material = 2131230815;
    public static final int abc_ratingbar_material = 2131230816;
    public static final int abc_ratingbar_small_material = 2131230817;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230818;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230819;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230820;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230821;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230822;
    public static final int abc_seekbar_thumb_material = 2131230823;
    public static final int abc_seekbar_tick_mark_material = 2131230824;
    public static final int abc_seekbar_track_material = 2131230825;
    public static final int abc_spinner_mtrl_am_alpha = 2131230826;
    public static final int abc_spinner_textfield_background_material = 2131230827;
    public static final int abc_switch_thumb_material = 2131230828;
    public static final int abc_switch_track_mtrl_alpha = 2131230829;
    public static final int abc_tab_indicator_material = 2131230830;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230831;
    public static final int abc_text_cursor_material = 2131230832;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230833;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230834;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230835;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230836;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230837;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230838;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230839;
    public static final int abc_textfield_default_mtrl_alpha = 2131230840;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230841;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230842;
    public static final int abc_textfield_search_material = 2131230843;
    /**
     * This closes the unbroken run that began at 2131230759: 86 fields holding 86 consecutive
     * values.
     */
    public static final int abc_vector_test = 2131230844;
    /**
     * 2131230844 is followed by 2131230846, so 2131230845 matches no field in this class.
     */
    public static final int avd_hide_password = 2131230846;
    public static final int avd_show_password = 2131230847;
    /**
     * 2131230849 leaves 2131230848 unmatched after 2131230847; the four values from here to
     * 2131230852 are consecutive.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230849;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230850;
    public static final int btn_checkbox_unchecked_mtrl = 2131230851;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230852;
    /**
     * Values jump from 2131230852 to 2131230862, and the nine between match no field, so adding
     * one to a value does not always give the next field's value.
     */
    public static final int btn_radio_off_mtrl = 2131230862;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230863;
    public static final int btn_radio_on_mtrl = 2131230864;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230865;
    /**
     * 2131230865 is followed by 2131230962, a gap of 97.
     */
    public static final int design_fab_background = 2131230962;
    public static final int design_ic_visibility = 2131230963;
    public static final int design_ic_visibility_off = 2131230964;
    /**
     * This blank final is set to 2131230965 in the static block, between 2131230964 and
     * 2131230966, so the rising order still holds. As it is not a constant variable, it cannot be
     * a switch case label, while moving it to an inline initializer would let javac copy it into
     * readers.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131230966;
    /**
     * 2131230972 follows 2131230966 after a gap of six, and the next field jumps again to
     * 2131230974, so neighbouring names do not imply neighbouring values.
     */
    public static final int ic_clock_black_24dp = 2131230972;
    public static final int ic_keyboard_black_24dp = 2131230974;
    /**
     * 2131230977 comes after 2131230974, leaving 2131230975 and 2131230976 unmatched; the values
     * from here to 2131230980 are consecutive.
     */
    public static final int ic_mtrl_checked_circle = 2131230977;
    public static final int ic_mtrl_chip_checked_black = 2131230978;
    public static final int ic_mtrl_chip_checked_circle = 2131230979;
    public static final int ic_mtrl_chip_close_circle = 2131230980;
    /**
     * This follows 2131230980 with a gap of 151, the widest in the table.
     */
    public static final int material_cursor_drawable = 2131231131;
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 2131231133;
    public static final int material_ic_edit_black_24dp;
    /**
     * 2131231131 through 2131231163 form one unbroken run of 33 values, shared between inline and
     * static-block fields.
     */
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231135;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231136;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231137;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231138;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231139;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231140;
    public static final int mtrl_dialog_background = 2131231141;
    /**
     * From 2131231142 to 2131231145, four consecutive values mix static-block and inline
     * assignment. Callers read the same numbers either way, but only the inline ones are
     * compile-time constants.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 2131231144;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_error = 2131231146;
    public static final int mtrl_navigation_bar_item_background;
    public static final int mtrl_popupmenu_background = 2131231148;
    public static final int mtrl_popupmenu_background_dark = 2131231149;
    public static final int mtrl_tabs_default_indicator = 2131231150;
    /**
     * 2131231151 is set in the static block and fills the slot between 2131231150 and 2131231152.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 2131231152;
    public static final int notification_bg = 2131231153;
    public static final int notification_bg_low = 2131231154;
    public static final int notification_bg_low_normal = 2131231155;
    public static final int notification_bg_low_pressed = 2131231156;
    public static final int notification_bg_normal = 2131231157;
    public static final int notification_bg_normal_pressed = 2131231158;
    public static final int notification_icon_background = 2131231159;
    public static final int notification_template_icon_bg = 2131231160;
    public static final int notification_template_icon_low_bg = 2131231161;
    public static final int notification_tile_bg = 2131231162;
    public static final int notify_panel_notification_icon_bg = 2131231163;
    /**
     * 2131231163 is followed by 2131231186, a gap of 23.
     */
    public static final int test_custom_background = 2131231186;
    public static final int tooltip_frame_dark = 2131231193;
    /**
     * This is the highest value, 2131231194, one above the field before it, which itself comes
     * seven after 2131231186.
     */
    public static final int tooltip_frame_light = 2131231194;

    static {
        // Runs once when the class is initialized. Each blank final must be assigned exactly once
        // here or compilation fails, and the assignments follow declaration order.
        design_password_eye = 2131230965;
        material_ic_calendar_black_24dp = 2131231132;
        material_ic_edit_black_24dp = 2131231134;
        mtrl_dropdown_arrow = 2131231142;
        mtrl_ic_arrow_drop_down = 2131231143;
        mtrl_ic_cancel = 2131231145;
        mtrl_navigation_bar_item_background = 2131231147;
        // Until this block finishes, a read that reaches these eight fields through a circular
        // static initialization can observe 0 instead of the listed value.
        navigation_empty_icon = 2131231151;
    }
}
