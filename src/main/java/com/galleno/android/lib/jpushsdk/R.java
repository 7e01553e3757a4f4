package com.galleno.android.lib.jpushsdk;

public final class R {
	public static final class drawable {
		public static final int ic_richpush_actionbar_back=0x7f0201d6;
		public static final int ic_richpush_actionbar_divider=0x7f0201d7;
		public static final int richpush_btn_selector=0x7f0202a3;
	}
	public static final class id {
		public static final int actionbarLayoutId=0x7f0d02d3;
		public static final int fullWebView=0x7f0d02d8;
		public static final int imgRichpushBtnBack=0x7f0d02d5;
		public static final int imgView=0x7f0d02d6;
		public static final int popLayoutId=0x7f0d02d1;
		public static final int rlRichpushTitleBar=0x7f0d02d4;
		public static final int tvRichpushTitle=0x7f0d02d7;
		public static final int wvPopwin=0x7f0d02d2;
	}
	public static final class layout {
		public static final int jpush_popwin_layout=0x7f0300c0;
		public static final int jpush_webview_layout=0x7f0300c1;
	}
	public static final class raw {
		public static final int keep=0x7f060000;
	}
	public static final class style {
		public static final int MyDialogStyle=0x7f08000a;
	}
}
