package com.lib.android;

public final class R {
    public static final class anim {
        public static final int slide_in_right = 0x7f04000e;
        public static final int slide_out_left = 0x7f040010;
    }
    public static final class attr {
        public static final int civ_border_width=0x7f010003;
        public static final int civ_border_color=0x7f010004;
        public static final int civ_border_overlay=0x7f010005;
        public static final int civ_fill_color=0x7f010006;

        public static final int civ_borderRadius=0x7f010008;
        public static final int civ_src=0x7f010009;
        public static final int civ_type=0x7f01000a;

        public static final int drop_mode=0x7f01000b;
        public static final int columnNumber=0x7f01000c;
        public static final int suggestItemWidth=0x7f01000d;
        public static final int itemWidth=0x7f01000e;
        public static final int paddingVertical=0x7f01000f;
        public static final int paddingHorizontal=0x7f010010;
        public static final int minItemWidth=0x7f010011;

        public static final int layoutManager=0x7f010034;
        public static final int spanCount=0x7f010035;
        public static final int reverseLayout=0x7f010036;
        public static final int stackFromEnd=0x7f010037;

        public static final int auto_back=0x7f010048;
        public static final int horizontal_inside=0x7f010049;
        public static final int vertical_inside=0x7f01004a;
    }
    
    public static final class id {
        public static final int circle=0x7f0d0004;
        public static final int round=0x7f0d0005;
        public static final int wrap_content=0x7f0d0007;
        public static final int flower_parent=0x7f0d0006;
        public static final int iv=0x7f0d007a;
        public static final int vs=0x7f0d02ff;

        public static final int image_preview_pv=0x7f0d0205;
        public static final int image_preview_pb=0x7f0d0206;

        public static final int edit_select_et=0x7f0d01ee;
        public static final int edit_select_iv=0x7f0d01ef;

        public static final int tag_bitmap_source=0x7f0d0002;
        public static final int tag_view_holder=0x7f0d0003;

        public static final int simple_task_tag_key=0x7f0d0001;
        public static final int item_touch_helper_previous_elevation=0x7f0d0000;

    }
    
    public static final class layout {
        public static final int view_image_loading=0x7f0300d0;
        public static final int edit_select=0x7f03005a;

        public static final int fragment_image_preview=0x7f030064;
    }
    
    public static final class dimen {
        public static final int text_size_large=0x7f0c0036;
        public static final int text_size_medium=0x7f0c0037;
        public static final int text_size_small=0x7f0c0038;
        public static final int text_size_small_x=0x7f0c0039;
        public static final int text_size_small_xx=0x7f0c003a;

        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0c002c;
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0c002d;
        public static final int item_touch_helper_swipe_escape_velocity=0x7f0c002e;
        
    }

    public static final class string {
        public static final int app_name=0x7f070067;
        public static final int empty=0x7f070069;
    }
    
    public static final class styleable {
        public static final int[] CircleImageView={
        	R.attr.civ_border_width,R.attr.civ_border_color,R.attr.civ_border_overlay,
        	R.attr.civ_fill_color
        };
        public static final int CircleImageView_civ_border_width=0;
        public static final int CircleImageView_civ_border_color=1;
        public static final int CircleImageView_civ_border_overlay=2;
        public static final int CircleImageView_civ_fill_color=3;
        
        public static final int[] CustomImageView = {R.attr.civ_borderRadius,R.attr.civ_src,R.attr.civ_type};
        public static final int CustomImageView_civ_borderRadius=0;
        public static final int CustomImageView_civ_src=1;
        public static final int CustomImageView_civ_type=2;

        public static final int[] EditSelect={R.attr.drop_mode};
        public static final int EditSelect_drop_mode=0;

        public static final int[] GridAutoLayout={
            R.attr.columnNumber,R.attr.suggestItemWidth,R.attr.itemWidth,R.attr.paddingVertical,
            R.attr.paddingHorizontal,R.attr.minItemWidth
        };
        public static final int GridAutoLayout_columnNumber=0;
        public static final int GridAutoLayout_suggestItemWidth=1;
        public static final int GridAutoLayout_itemWidth=2;
        public static final int GridAutoLayout_paddingVertical=3;
        public static final int GridAutoLayout_paddingHorizontal=4;
        public static final int GridAutoLayout_minItemWidth=5;

        public static final int[] RecyclerView = {
                android.R.attr.orientation, R.attr.layoutManager,
                R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;

        public static final int[] ViewDragLayout = {
                R.attr.auto_back, R.attr.horizontal_inside, R.attr.vertical_inside
        };
        public static final int ViewDragLayout_auto_back = 0;
        public static final int ViewDragLayout_horizontal_inside = 1;
        public static final int ViewDragLayout_vertical_inside = 2;
    }

    public static final class style {
        public static final int InputDialogStyle=0x7f080009;
    }
}
