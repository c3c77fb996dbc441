package jp.valdefen.fighting_en;

public final class R {
    public static final class anim {
        public static final int purchaseactivity_close_enter=0x7f040000;
        public static final int purchaseactivity_close_exit=0x7f040001;
        public static final int purchaseactivity_open_enter=0x7f040002;
        public static final int purchaseactivity_open_exit=0x7f040003;
    }
    public static final class array {
        public static final int OptionsMenuLabels=0x7f090000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int roundtrip_dialog_border_color=0x7f070000;
        public static final int roundtrip_dialog_gradient_end=0x7f070002;
        public static final int roundtrip_dialog_gradient_start=0x7f070001;
        public static final int roundtrip_loading_text_color=0x7f070004;
        public static final int roundtrip_progress_panel_background=0x7f070003;
    }
    public static final class dimen {
        public static final int roundtrip_dialog_border_width=0x7f060001;
        public static final int roundtrip_dialog_corner_radius=0x7f060000;
        public static final int roundtrip_loading_text_margin_top=0x7f060004;
        public static final int roundtrip_loding_text_size=0x7f060003;
        public static final int roundtrip_progress_panel_corner_radius=0x7f060002;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg_main=0x7f020002;
        public static final int bg_repeat=0x7f020003;
        public static final int header_b=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int roundtrip_close_button_normal=0x7f020006;
        public static final int roundtrip_close_button_pressed=0x7f020007;
        public static final int shop_title=0x7f020008;
    }
    public static final class id {
        public static final int BaseLayout=0x7f0a0000;
        public static final int UnityLayout=0x7f0a0001;
        public static final int adView=0x7f0a0003;
        public static final int background_panel=0x7f0a000b;
        public static final int button_back=0x7f0a0005;
        public static final int button_close=0x7f0a000e;
        public static final int frameLayout1=0x7f0a0004;
        public static final int notification_row=0x7f0a0006;
        public static final int progress_panel=0x7f0a000d;
        public static final int purchased_item_name=0x7f0a000a;
        public static final int purchased_order_id=0x7f0a0007;
        public static final int purchased_state=0x7f0a0008;
        public static final int purchased_time=0x7f0a0009;
        public static final int text_purchase_status=0x7f0a0002;
        public static final int webview=0x7f0a000c;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int purchase=0x7f030001;
        public static final int purchased_history=0x7f030002;
        public static final int purchased_history_row=0x7f030003;
        public static final int roundtrip_dialog=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int dialog_button_cancel=0x7f080008;
        public static final int dialog_button_ok=0x7f080007;
        public static final int dialog_button_review=0x7f080010;
        public static final int dialog_button_site=0x7f080021;
        public static final int dialog_button_terms_conditions_check_contract=0x7f080005;
        public static final int dialog_button_terms_conditions_continue=0x7f080006;
        public static final int dialog_message_review=0x7f080011;
        public static final int dialog_message_site=0x7f080020;
        public static final int dialog_message_terms_conditions=0x7f080004;
        public static final int dialog_message_unsupport_billing=0x7f08000a;
        public static final int dialog_title_review=0x7f08000f;
        public static final int dialog_title_site=0x7f08001f;
        public static final int dialog_title_terms_conditions=0x7f080003;
        public static final int dialog_title_warning=0x7f080009;
        public static final int item_caption_speaker=0x7f080002;
        public static final int item_name_booster1=0x7f080017;
        public static final int item_name_booster2=0x7f080018;
        public static final int item_name_booster3=0x7f080019;
        public static final int item_name_booster4=0x7f08001a;
        public static final int item_name_drop1=0x7f08001b;
        public static final int item_name_drop2=0x7f08001c;
        public static final int item_name_drop3=0x7f08001d;
        public static final int item_name_drop4=0x7f08001e;
        public static final int item_name_point1=0x7f080013;
        public static final int item_name_point2=0x7f080014;
        public static final int item_name_point3=0x7f080015;
        public static final int item_name_point4=0x7f080016;
        public static final int item_name_removeads=0x7f080012;
        public static final int menu_purchased_history=0x7f08000e;
        public static final int menu_quit_app=0x7f08000d;
        public static final int roundtrip_loading_text=0x7f080000;
        public static final int text_message_purchase_status=0x7f08000c;
        public static final int url_developer_site=0x7f080022;
        public static final int url_terms=0x7f08000b;
    }
    public static final class style {
        public static final int Animation_PurchaseActivity=0x7f050001;
        public static final int ThemeSlideIn=0x7f050002;
        public static final int Theme_RoundTripWebViewDialog=0x7f050000;
    }
}
