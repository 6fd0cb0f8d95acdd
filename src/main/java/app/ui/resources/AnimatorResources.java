/*
 * Defines a fixed table of int identifiers for named animation entries, as twenty public static
 * final fields with no methods or instance state. Eight fields have inline initializers and twelve
 * are blank finals assigned by the static initializer. All values are distinct and rise in
 * declaration order, which is also the alphabetical order of the names.
 */
package app.ui.resources;

public final class AnimatorResources {
    /**
     * Inline initializers make this a compile-time constant that javac copies into every class
     * reading it, so a changed value reaches those readers only after they are recompiled.
     */
    public static final int design_appbar_state_list_animator = 2130837504;
    public static final int design_fab_hide_motion_spec;
    public static final int design_fab_show_motion_spec;
    public static final int linear_indeterminate_line1_head_interpolator;
    public static final int linear_indeterminate_line1_tail_interpolator;
    public static final int linear_indeterminate_line2_head_interpolator;
    public static final int linear_indeterminate_line2_tail_interpolator;
    /**
     * 2130837517 directly follows 2130837516, the last line-2 value assigned in the static block,
     * so inline and static-block values form one rising sequence.
     */
    public static final int mtrl_btn_state_list_anim = 2130837517;
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837518;
    public static final int mtrl_card_state_list_anim = 2130837519;
    public static final int mtrl_chip_state_list_anim = 2130837520;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec;
    public static final int mtrl_extended_fab_hide_motion_spec;
    public static final int mtrl_extended_fab_show_motion_spec;
    public static final int mtrl_extended_fab_state_list_animator = 2130837525;
    public static final int mtrl_fab_hide_motion_spec = 2130837526;
    public static final int mtrl_fab_show_motion_spec = 2130837527;
    public static final int mtrl_fab_transformation_sheet_collapse_spec;
    public static final int mtrl_fab_transformation_sheet_expand_spec;

    static {
        // Each blank final gets its one required assignment here, or compilation fails. Since
        // these fields are not constant variables, readers fetch them at run time, and they cannot
        // be used as switch case labels.
        design_fab_hide_motion_spec = 2130837505;
        design_fab_show_motion_spec = 2130837506;
        linear_indeterminate_line1_head_interpolator = 2130837513;
        linear_indeterminate_line1_tail_interpolator = 2130837514;
        linear_indeterminate_line2_head_interpolator = 2130837515;
        linear_indeterminate_line2_tail_interpolator = 2130837516;
        mtrl_extended_fab_change_size_collapse_motion_spec = 2130837521;
        mtrl_extended_fab_change_size_expand_motion_spec = 2130837522;
        mtrl_extended_fab_hide_motion_spec = 2130837523;
        mtrl_extended_fab_show_motion_spec = 2130837524;
        mtrl_fab_transformation_sheet_collapse_spec = 2130837528;
        mtrl_fab_transformation_sheet_expand_spec = 2130837529;
    }
}
