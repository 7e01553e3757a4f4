package com.galleno.lib;

public final class R {
    public static final class anim {
        public static final int slide_in_right = 0x7f04000e;
        public static final int slide_out_left = 0x7f040010;
    }
    public static final class attr {
        public static final int auto_back = 0x7f010048;
        public static final int civ_borderRadius = 0x7f010008;
        public static final int civ_border_color = 0x7f010004;
        public static final int civ_border_overlay = 0x7f010005;
        public static final int civ_border_width = 0x7f010003;
        public static final int civ_fill_color = 0x7f010006;
        public static final int civ_src = 0x7f010009;
        public static final int civ_type = 0x7f01000a;
        public static final int columnNumber = 0x7f01000c;
        public static final int drop_mode = 0x7f01000b;
        public static final int horizontal_inside = 0x7f010049;
        public static final int itemWidth = 0x7f01000e;
        public static final int layoutManager = 0x7f010034;
        public static final int minItemWidth = 0x7f010011;
        public static final int mppAddImage = 0x7f010012;
        public static final int mppColumn = 0x7f010014;
        public static final int mppItemSpace = 0x7f010013;
        public static final int mppMaxImageSize = 0x7f010016;
        public static final int mppWishItemWidth = 0x7f010015;
        public static final int paddingHorizontal = 0x7f010010;
        public static final int paddingVertical = 0x7f01000f;
        public static final int reverseLayout = 0x7f010036;
        public static final int spanCount = 0x7f010035;
        public static final int stackFromEnd = 0x7f010037;
        public static final int suggestItemWidth = 0x7f01000d;
        public static final int vertical_inside = 0x7f01004a;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0c002c;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0c002d;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0c002e;
        public static final int text_size_large = 0x7f0c0036;
        public static final int text_size_medium = 0x7f0c0037;
        public static final int text_size_small = 0x7f0c0038;
        public static final int text_size_small_x = 0x7f0c0039;
        public static final int text_size_small_xx = 0x7f0c003a;
    }
    public static final class drawable {
        public static final int bg_dialog_loading = 0x7f02001d;
        public static final int bg_white_bottom_round_selector = 0x7f020060;
        public static final int bg_white_selector = 0x7f020062;
        public static final int bg_white_top_round_selector = 0x7f020063;
        public static final int ic_page_indicator = 0x7f0201d3;
        public static final int ic_page_indicator_focused = 0x7f0201d4;
        public static final int shape_gray_bg = 0x7f0202b4;
        public static final int shape_gray_bg_bottom_round = 0x7f0202b5;
        public static final int shape_gray_bg_top_round = 0x7f0202b6;
        public static final int shape_white_bg = 0x7f0202b7;
        public static final int shape_white_bg_bottom_round = 0x7f0202b8;
        public static final int shape_white_bg_top_round = 0x7f0202b9;
    }
    public static final class id {
        public static final int banner_ad = 0x7f0d0329;
        public static final int banner_indicator = 0x7f0d032a;
        public static final int banner_place_holder = 0x7f0d0328;
        public static final int banner_vs = 0x7f0d0327;
        public static final int btn_cancel = 0x7f0d0192;
        public static final int btn_one = 0x7f0d01eb;
        public static final int btn_two = 0x7f0d01ed;
        public static final int circle = 0x7f0d0004;
        public static final int edit_select_et = 0x7f0d01ee;
        public static final int edit_select_iv = 0x7f0d01ef;
        public static final int flower_parent = 0x7f0d0006;
        public static final int image_preview_pb = 0x7f0d0206;
        public static final int image_preview_pv = 0x7f0d0205;
        public static final int iv = 0x7f0d007a;
        public static final int iv_loading = 0x7f0d01e7;
        public static final int item_touch_helper_previous_elevation = 0x7f0d0000;
        public static final int mask = 0x7f0d01e0;
        public static final int round = 0x7f0d0005;
        public static final int simple_task_tag_key = 0x7f0d0001;
        public static final int tag_bitmap_source = 0x7f0d0002;
        public static final int tag_view_holder = 0x7f0d0003;
        public static final int tv_loading_msg = 0x7f0d01e8;
        public static final int vs = 0x7f0d02ff;
        public static final int wrap_content = 0x7f0d0007;
    }
    public static final class layout {
        public static final int dialog_loading = 0x7f030052;
        public static final int dialog_one_button = 0x7f030055;
        public static final int dialog_two_button = 0x7f030059;
        public static final int edit_select = 0x7f03005a;
        public static final int fragment_image_preview = 0x7f030064;
        public static final int view_image_loading = 0x7f0300d0;
        public static final int widget_banner = 0x7f0300df;
    }
    public static final class string {
        public static final int app_name = 0x7f070067;
        public static final int empty = 0x7f070069;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080003;
        public static final int CustomDialogStyle = 0x7f080005;
        public static final int InputDialogStyle = 0x7f080009;
    }
    public static final class styleable {
        public static final int[] CircleImageView = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006 };
        public static final int CircleImageView_civ_border_color = 0x00000001;
        public static final int CircleImageView_civ_border_overlay = 0x00000002;
        public static final int CircleImageView_civ_border_width = 0x00000000;
        public static final int CircleImageView_civ_fill_color = 0x00000003;
        public static final int[] CustomImageView = { 0x7f010008, 0x7f010009, 0x7f01000a };
        public static final int CustomImageView_civ_borderRadius = 0x00000000;
        public static final int CustomImageView_civ_src = 0x00000001;
        public static final int CustomImageView_civ_type = 0x00000002;
        public static final int[] EditSelect = { 0x7f01000b };
        public static final int EditSelect_drop_mode = 0x00000000;
        public static final int[] GridAutoLayout = { 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011 };
        public static final int GridAutoLayout_columnNumber = 0x00000000;
        public static final int GridAutoLayout_itemWidth = 0x00000002;
        public static final int GridAutoLayout_minItemWidth = 0x00000005;
        public static final int GridAutoLayout_paddingHorizontal = 0x00000004;
        public static final int GridAutoLayout_paddingVertical = 0x00000003;
        public static final int GridAutoLayout_suggestItemWidth = 0x00000001;
        public static final int[] MultipPicPanelView = { 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016 };
        public static final int MultipPicPanelView_mppAddImage = 0x00000000;
        public static final int MultipPicPanelView_mppColumn = 0x00000002;
        public static final int MultipPicPanelView_mppItemSpace = 0x00000001;
        public static final int MultipPicPanelView_mppMaxImageSize = 0x00000004;
        public static final int MultipPicPanelView_mppWishItemWidth = 0x00000003;
        public static final int[] RecyclerView = { 0x010100c4, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037 };
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_layoutManager = 0x00000001;
        public static final int RecyclerView_reverseLayout = 0x00000003;
        public static final int RecyclerView_spanCount = 0x00000002;
        public static final int RecyclerView_stackFromEnd = 0x00000004;
        public static final int[] ViewDragLayout = { 0x7f010048, 0x7f010049, 0x7f01004a };
        public static final int ViewDragLayout_auto_back = 0x00000000;
        public static final int ViewDragLayout_horizontal_inside = 0x00000001;
        public static final int ViewDragLayout_vertical_inside = 0x00000002;
    }
}
