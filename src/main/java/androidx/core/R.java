package androidx.core;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] ColorStateListItem = {
                16843173, 16843551, R.attr.alpha
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                R.attr.font,
                R.attr.fontStyle,
                R.attr.fontVariationSettings,
                R.attr.fontWeight,
                R.attr.ttcIndex
        };

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery
        };

        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = {
                16843173, 16844052
        };

        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int[] GradientColor = {
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689758;
        public static final int TextAppearance_Compat_Notification_Info = 2131689759;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689761;
        public static final int TextAppearance_Compat_Notification_Time = 2131689764;
        public static final int TextAppearance_Compat_Notification_Title = 2131689766;
        public static final int Widget_Compat_NotificationActionContainer = 2131689934;
        public static final int Widget_Compat_NotificationActionText = 2131689935;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624137;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427401;
        public static final int notification_action_tombstone = 2131427402;
        public static final int notification_template_custom_big = 2131427409;
        public static final int notification_template_icon_group = 2131427410;
        public static final int notification_template_part_chronometer = 2131427414;
        public static final int notification_template_part_time = 2131427415;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296271;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230735;
        public static final int action_divider = 2131230738;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230748;
        public static final int actions = 2131230749;
        public static final int async = 2131230763;
        public static final int blocking = 2131230768;
        public static final int chronometer = 2131230789;
        public static final int forever = 2131230837;
        public static final int icon = 2131230849;
        public static final int icon_group = 2131230850;
        public static final int info = 2131230858;
        public static final int italic = 2131230860;
        public static final int line1 = 2131230874;
        public static final int line3 = 2131230875;
        public static final int normal = 2131230901;
        public static final int notification_background = 2131230902;
        public static final int notification_main_column = 2131230903;
        public static final int notification_main_column_container = 2131230904;
        public static final int right_icon = 2131230930;
        public static final int right_side = 2131230931;
        public static final int tag_transition_group = 2131230992;
        public static final int tag_unhandled_key_event_manager = 2131230993;
        public static final int tag_unhandled_key_listeners = 2131230994;
        public static final int text = 2131230995;
        public static final int text2 = 2131230996;
        public static final int time = 2131231011;
        public static final int title = 2131231012;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165403;
        public static final int notification_bg = 2131165404;
        public static final int notification_bg_low = 2131165405;
        public static final int notification_bg_low_normal = 2131165406;
        public static final int notification_bg_low_pressed = 2131165407;
        public static final int notification_bg_normal = 2131165408;
        public static final int notification_bg_normal_pressed = 2131165409;
        public static final int notification_icon_background = 2131165410;
        public static final int notification_template_icon_bg = 2131165411;
        public static final int notification_template_icon_low_bg = 2131165412;
        public static final int notification_tile_bg = 2131165413;
        public static final int notify_panel_notification_icon_bg = 2131165414;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099728;
        public static final int compat_button_inset_vertical_material = 2131099729;
        public static final int compat_button_padding_horizontal_material = 2131099730;
        public static final int compat_button_padding_vertical_material = 2131099731;
        public static final int compat_control_corner_material = 2131099732;
        public static final int compat_notification_large_icon_max_height = 2131099733;
        public static final int compat_notification_large_icon_max_width = 2131099734;
        public static final int notification_action_icon_size = 2131099852;
        public static final int notification_action_text_size = 2131099853;
        public static final int notification_big_circle_margin = 2131099854;
        public static final int notification_content_margin_start = 2131099855;
        public static final int notification_large_icon_height = 2131099856;
        public static final int notification_large_icon_width = 2131099857;
        public static final int notification_main_column_padding_top = 2131099858;
        public static final int notification_media_narrow_margin = 2131099859;
        public static final int notification_right_icon_size = 2131099860;
        public static final int notification_right_side_padding_top = 2131099861;
        public static final int notification_small_icon_background_padding = 2131099862;
        public static final int notification_small_icon_size_as_large = 2131099863;
        public static final int notification_subtext_size = 2131099864;
        public static final int notification_top_pad = 2131099865;
        public static final int notification_top_pad_large_text = 2131099866;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034253;
        public static final int notification_icon_bg_color = 2131034254;
        public static final int ripple_material_light = 2131034267;
        public static final int secondary_text_default_material_light = 2131034270;

        private color() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903258;
        public static final int fontProviderAuthority = 2130903260;
        public static final int fontProviderCerts = 2130903261;
        public static final int fontProviderFetchStrategy = 2130903262;
        public static final int fontProviderFetchTimeout = 2130903263;
        public static final int fontProviderPackage = 2130903264;
        public static final int fontProviderQuery = 2130903265;
        public static final int fontStyle = 2130903266;
        public static final int fontVariationSettings = 2130903267;
        public static final int fontWeight = 2130903268;
        public static final int ttcIndex = 2130903578;

        private attr() {
        }
    }
}
