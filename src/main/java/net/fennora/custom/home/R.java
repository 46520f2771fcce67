package net.fennora.custom.home;

public final class R {
    public static final class attr {
        public static int radius = 2130969551;
    }

    public static final class color {
        public static int black_50 = 2131099935;
        public static int ripple_disable = 2131100664;
        public static int ripple_pause = 2131100667;
        public static int ripple_pressed = 2131100668;
        public static int white_50 = 2131100884;
    }

    public static final class dimen {
        public static int r_3 = 2131166064;
        public static int r_4 = 2131166065;
    }

    public static final class drawable {
        public static int ic_close = 2131232926;
        public static int shape_card_bg = 2131234151;
        public static int theme_ivi_home_img_icmask_pause = 2131234770;
        public static int theme_ivi_third_ic_delete = 2131235211;
        public static int theme_ivi_third_ic_install = 2131235213;
    }

    public static final class id_2 {
        public static int cl_title = 2131296699;
        public static int cl_view = 2131296701;
        public static int draggable_grid = 2131296828;
        public static int iv_constraintLayout = 2131297534;
        public static int iv_grid_view = 2131297594;
        public static int iv_hint_point = 2131297600;
        public static int iv_icon = 2131297609;
        public static int iv_new_subscript = 2131297677;
        public static int iv_new_subscript_half = 2131297678;
        public static int iv_pause = 2131297695;
        public static int iv_progress = 2131297716;
        public static int iv_subscript = 2131297789;
        public static int iv_subscript_bottom_right = 2131297790;
        public static int iv_top_right = 2131297812;
        public static int tag_palace_grid = 2131299398;
        public static int tv_title = 2131300243;
        public static int tv_title_bg = 2131300247;
        public static int v_click = 2131300388;
    }

    public static final class layout {
        public static int grid_image_view = 2131493360;
        public static int layout_palace_grid = 2131493694;
        public static int palace_grid_item = 2131493890;
        public static int palace_grid_item_custom = 2131493891;
    }

    public static final class styleable {
        public static int[] CornerRadiusImageView = { 2130969551 };
        public static int CornerRadiusImageView_radius = 0;
    }
}
