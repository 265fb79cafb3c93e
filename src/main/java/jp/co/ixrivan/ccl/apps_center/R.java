package jp.co.ixrivan.ccl.apps_center;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int menu_main_about=0x7f070001;
        public static final int menu_main_init=0x7f070000;
    }
    public static final class layout {
        public static final int about=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f060000;
    }
    public static final class string {
        public static final int about_app_desc=0x7f050019;
        public static final int about_c_lis=0x7f05001a;
        public static final int about_c_lis_url=0x7f05001b;
        public static final int about_for_developer=0x7f05001c;
        public static final int about_for_developer_url=0x7f05001d;
        public static final int app_name=0x7f050000;
        public static final int blank_desc=0x7f050016;
        public static final int blank_title=0x7f050015;
        public static final int camera_desc=0x7f050008;
        public static final int camera_label=0x7f050007;
        public static final int menu_label_about=0x7f050014;
        public static final int menu_label_init=0x7f050013;
        public static final int mms_desc=0x7f05000a;
        public static final int mms_label=0x7f050009;
        public static final int retrieve_dialog_message=0x7f050018;
        public static final int retrieve_dialog_title=0x7f050017;
        public static final int revision=0x7f05001f;
        public static final int ro_perm_desc=0x7f050002;
        public static final int ro_perm_label=0x7f050001;
        public static final int setting_category_label_application=0x7f05000d;
        public static final int setting_category_label_game=0x7f05000f;
        public static final int setting_category_label_others=0x7f050011;
        public static final int setting_category_label_tool=0x7f050010;
        public static final int setting_category_label_unknown=0x7f050012;
        public static final int setting_category_label_widget=0x7f05000e;
        public static final int settings_desc=0x7f050006;
        public static final int settings_label=0x7f050005;
        public static final int version=0x7f05001e;
        public static final int wikitude_desc=0x7f05000c;
        public static final int wikitude_label=0x7f05000b;
        public static final int wo_perm_desc=0x7f050004;
        public static final int wo_perm_label=0x7f050003;
    }
    public static final class xml {
        public static final int setting=0x7f040000;
    }
}
