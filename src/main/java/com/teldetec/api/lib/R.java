package com.teldetec.api.lib;

public final class R {
    public static final class anim {
        public static final int slide_in_right=0x7f04000e;
        public static final int slide_out_left=0x7f040010;
    }
    public static final class attr {
        public static final int civ_borderRadius=0x7f010008;
        public static final int civ_border_color=0x7f010004;
        public static final int civ_border_overlay=0x7f010005;
        public static final int civ_border_width=0x7f010003;
        public static final int civ_fill_color=0x7f010006;
        public static final int civ_src=0x7f010009;
        public static final int civ_type=0x7f01000a;
        public static final int columnNumber=0x7f01000c;
        public static final int drop_mode=0x7f01000b;
        public static final int itemWidth=0x7f01000e;
        public static final int layoutManager=0x7f010034;
        public static final int minItemWidth=0x7f010011;
        public static final int mppAddImage=0x7f010012;
        public static final int mppColumn=0x7f010014;
        public static final int mppItemSpace=0x7f010013;
        public static final int mppMaxImageSize=0x7f010016;
        public static final int mppWishItemWidth=0x7f010015;
        public static final int paddingHorizontal=0x7f010010;
        public static final int paddingVertical=0x7f01000f;
        public static final int reverseLayout=0x7f010036;
        public static final int spanCount=0x7f010035;
        public static final int stackFromEnd=0x7f010037;
        public static final int suggestItemWidth=0x7f01000d;
        public static final int horizontal_inside=0x7f010049;
        public static final int vertical_inside=0x7f01004a;
        public static final int auto_back=0x7f010048;

    }

    public static final class id {
        public static final int btn_cancel=0x7f0d0192;
        public static final int circle=0x7f0d0004;
        public static final int edit_select_et=0x7f0d01ee;
        public static final int edit_select_iv=0x7f0d01ef;
        public static final int flower_parent=0x7f0d0006;
        public static final int image_preview_pb=0x7f0d0206;
        public static final int image_preview_pv=0x7f0d0205;
        public static final int item_touch_helper_previous_elevation=0x7f0d0000;
        public static final int iv=0x7f0d007a;
        public static final int round=0x7f0d0005;
        public static final int simple_task_tag_key=0x7f0d0001;
        public static final int tag_bitmap_source=0x7f0d0002;
        public static final int tag_view_holder=0x7f0d0003;
        public static final int vs=0x7f0d02ff;
        public static final int wrap_content=0x7f0d0007;

        public static final int banner_ad=0x7f0d0329;
        public static final int banner_indicator=0x7f0d032a;
        public static final int banner_place_holder=0x7f0d0328;
        public static final int banner_vs=0x7f0d0327;

        //rich push######
        public static final int actionbarLayoutId=0x7f0d02d3;
        public static final int popLayoutId=0x7f0d02d1;
        public static final int wvPopwin=0x7f0d02d2;
        public static final int fullWebView=0x7f0d02d8;
        public static final int imgRichpushBtnBack=0x7f0d02d5;
        public static final int imgView=0x7f0d02d6;
        public static final int rlRichpushTitleBar=0x7f0d02d4;
        public static final int tvRichpushTitle=0x7f0d02d7;

        public static final int mask = 0x7f0d01e0;
        public static final int iv_loading = 0x7f0d01e7;
        public static final int tv_loading_msg = 0x7f0d01e8;
        public static final int btn_one=0x7f0d01eb;
        public static final int btn_two=0x7f0d01ed;

    }

    public static final class string {
        public static final int app_name=0x7f070067;
        public static final int empty=0x7f070069;

        /***************
        * ShareSDK註解
        ***************/
        public static final int ssdk_alipay=0x7f070000;
        public static final int ssdk_alipay_client_inavailable=0x7f070001;
        public static final int ssdk_bluetooth=0x7f070002;
        public static final int ssdk_douban=0x7f070003;
        public static final int ssdk_dropbox=0x7f070004;
        public static final int ssdk_email=0x7f070005;
        public static final int ssdk_evernote=0x7f070006;
        public static final int ssdk_facebook=0x7f070007;
        public static final int ssdk_facebookmessenger=0x7f070008;
        public static final int ssdk_facebookmessenger_client_inavailable=0x7f070009;
        public static final int ssdk_flickr=0x7f07000a;
        public static final int ssdk_foursquare=0x7f07000b;
        public static final int ssdk_google_plus_client_inavailable=0x7f07000c;
        public static final int ssdk_googleplus=0x7f07000d;
        public static final int ssdk_instagram=0x7f07000e;
        public static final int ssdk_instagram_client_inavailable=0x7f07000f;
        public static final int ssdk_instapager_email_or_password_incorrect=0x7f070010;
        public static final int ssdk_instapaper=0x7f070011;
        public static final int ssdk_instapaper_email=0x7f070012;
        public static final int ssdk_instapaper_login=0x7f070013;
        public static final int ssdk_instapaper_logining=0x7f070014;
        public static final int ssdk_instapaper_pwd=0x7f070015;
        public static final int ssdk_kaixin=0x7f070016;
        public static final int ssdk_kakaostory=0x7f070017;
        public static final int ssdk_kakaostory_client_inavailable=0x7f070018;
        public static final int ssdk_kakaotalk=0x7f070019;
        public static final int ssdk_kakaotalk_client_inavailable=0x7f07001a;
        public static final int ssdk_laiwang=0x7f07001b;
        public static final int ssdk_laiwang_client_inavailable=0x7f07001c;
        public static final int ssdk_laiwangmoments=0x7f07001d;
        public static final int ssdk_line=0x7f07001e;
        public static final int ssdk_line_client_inavailable=0x7f07001f;
        public static final int ssdk_linkedin=0x7f070020;
        public static final int ssdk_mingdao=0x7f070021;
        public static final int ssdk_mingdao_share_content=0x7f070022;
        public static final int ssdk_neteasemicroblog=0x7f070023;
        public static final int ssdk_pinterest=0x7f070024;
        public static final int ssdk_pinterest_client_inavailable=0x7f070025;
        public static final int ssdk_pocket=0x7f070026;
        public static final int ssdk_qq=0x7f070027;
        public static final int ssdk_qq_client_inavailable=0x7f070028;
        public static final int ssdk_qzone=0x7f070029;
        public static final int ssdk_renren=0x7f07002a;
        public static final int ssdk_share_to_mingdao=0x7f07002b;
        public static final int ssdk_share_to_qq=0x7f07002c;
        public static final int ssdk_share_to_qzone=0x7f07002d;
        public static final int ssdk_share_to_qzone_default=0x7f07002e;
        public static final int ssdk_shortmessage=0x7f07002f;
        public static final int ssdk_sinaweibo=0x7f070030;
        public static final int ssdk_sohumicroblog=0x7f070031;
        public static final int ssdk_sohusuishenkan=0x7f070032;
        public static final int ssdk_tencentweibo=0x7f070033;
        public static final int ssdk_tumblr=0x7f070034;
        public static final int ssdk_twitter=0x7f070035;
        public static final int ssdk_use_login_button=0x7f070036;
        public static final int ssdk_vkontakte=0x7f070037;
        public static final int ssdk_website=0x7f070038;
        public static final int ssdk_wechat=0x7f070039;
        public static final int ssdk_wechat_client_inavailable=0x7f07003a;
        public static final int ssdk_wechatfavorite=0x7f07003b;
        public static final int ssdk_wechatmoments=0x7f07003c;
        public static final int ssdk_weibo_oauth_regiseter=0x7f07003d;
        public static final int ssdk_weibo_upload_content=0x7f07003e;
        public static final int ssdk_whatsapp=0x7f07003f;
        public static final int ssdk_whatsapp_client_inavailable=0x7f070040;
        public static final int ssdk_yixin=0x7f070041;
        public static final int ssdk_yixin_client_inavailable=0x7f070042;
        public static final int ssdk_yixinmoments=0x7f070043;
        public static final int ssdk_youdao=0x7f070044;
        public static final int ssdk_baidutieba=0x7f070075;
        public static final int ssdk_baidutieba_client_inavailable=0x7f070076;
        public static final int ssdk_share_to_baidutieba=0x7f070078;
        public static final int ssdk_instapager_login_html=0x7f070077;

    }

    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080003;
        public static final int CustomDialogStyle=0x7f080005;
        public static final int InputDialogStyle=0x7f080009;
        public static final int MyDialogStyle=0x7f08000a;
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

    public static final class drawable {
        public static final int bg_white_selector=0x7f020062;
        public static final int bg_white_bottom_round_selector=0x7f020060;
        public static final int bg_white_top_round_selector=0x7f020063;
        public static final int richpush_btn_selector=0x7f0202a3;
        public static final int ic_richpush_actionbar_back=0x7f0201d6;
        public static final int ic_richpush_actionbar_divider=0x7f0201d7;

        public static final int bg_dialog_loading=0x7f02001d;
        public static final int shape_gray_bg=0x7f0202b4;
        public static final int shape_gray_bg_bottom_round=0x7f0202b5;
        public static final int shape_gray_bg_top_round=0x7f0202b6;
        public static final int shape_white_bg=0x7f0202b7;
        public static final int shape_white_bg_bottom_round=0x7f0202b8;
        public static final int shape_white_bg_top_round=0x7f0202b9;
        public static final int ic_page_indicator_focused=0x7f0201d4;
        public static final int ic_page_indicator=0x7f0201d3;

        public static final int ssdk_auth_title_back=0x7f0202ba;
        public static final int ssdk_back_arr=0x7f0202bb;
        public static final int ssdk_logo=0x7f0202bc;
        public static final int ssdk_title_div=0x7f0202bd;

    }

    public static final class layout {
        public static final int dialog_loading=0x7f030052;
        public static final int dialog_one_button=0x7f030055;
        public static final int dialog_two_button=0x7f030059;
        public static final int edit_select=0x7f03005a;
        public static final int fragment_image_preview=0x7f030064;
        public static final int jpush_popwin_layout=0x7f0300c0;
        public static final int jpush_webview_layout=0x7f0300c1;
        public static final int view_image_loading=0x7f0300d0;
        public static final int widget_banner=0x7f0300df;
    }

    public static final class raw {
        public static final int keep=0x7f060000;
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

        public static final int[] MultipPicPanelView={
            R.attr.mppAddImage,R.attr.mppItemSpace,R.attr.mppColumn,R.attr.mppWishItemWidth,
            R.attr.mppMaxImageSize
        };
        public static final int MultipPicPanelView_mppAddImage=0;
        public static final int MultipPicPanelView_mppItemSpace=1;
        public static final int MultipPicPanelView_mppColumn=2;
        public static final int MultipPicPanelView_mppWishItemWidth=3;
        public static final int MultipPicPanelView_mppMaxImageSize=4;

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
}
