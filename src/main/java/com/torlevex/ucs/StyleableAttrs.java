/*
 * Holds fixed tables of integer attribute ids, one public array per group, for code that looks up
 * attributes by their position within a group. Each array lists its ids in ascending order. Some
 * ids are shared between groups: 16842964 appears in four arrays, and 2130772009 in three.
 */
package com.torlevex.ucs;

public final class StyleableAttrs {
    /**
     * Position in the array is the only key an id has here, so inserting or reordering entries
     * changes the index of every entry after it.
     */
    public static final int[] themeAttrs = {
            16842948
            , 16842964
            , 2130771968
            , 2130772010
            , 2130772012
            , 2130772013
            , 2130772014
            , 2130772015
            , 2130772016
    };
    public static final int[] iconAttrs = {
            2130772017
    };
    public static final int[] colorAttrs = {
            2130772018
            , 2130772019
            , 2130772020
            , 2130772021
    };
    public static final int[] dimenAttrs = {
            2130772022
            , 2130772023
            , 2130772024
            , 2130772025
            , 2130772026
    };
    public static final int[] sliderAttrs = {
            16842964
            , 2130771968
            , 2130772009
            , 2130772010
            , 2130772011
            , 2130772027
            , 2130772028
    };
    public static final int[] tabAttrs = {
            2130772029
            , 2130772030
    };
    public static final int[] spinnerAttrs = {
            2130772031
            , 2130772032
            , 2130772033
            , 2130772034
            , 2130772035
            , 2130772036
            , 2130772037
            , 2130772038
            , 2130772039
            , 2130772040
    };
    /**
     * The largest group has fifteen ids; the blank lines only split it visually and add no
     * entries.
     */
    public static final int[] tableAttrs = {
            16842901
            , 16842904
            , 16842964
            , 2130772009

            , 2130772041
            , 2130772042
            , 2130772043
            , 2130772044
            , 2130772045

            , 2130772046
            , 2130772047
            , 2130772048
            , 2130772049
            , 2130772050
            , 2130772051
    };
    public static final int[] listAttrs = {
            16842964
            , 2130772009
            , 2130772052
            , 2130772053
            , 2130772054

    };
    public static final int[] gridAttrs = {
            2130772055
            , 2130772056
            , 2130772057
            , 2130772058
            , 2130772059
            , 2130772060
    };
}
