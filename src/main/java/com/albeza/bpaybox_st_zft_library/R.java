package com.albeza.bpaybox_st_zft_library;

public final class R {
    public static final class drawable {
        public static final int app_login_logo=0x7f02000e;
        public static final int app_logo=0x7f02000f;
        public static final int app_name_logo=0x7f020010;
        public static final int charge_backgroud=0x7f020043;
        public static final int charge_keyboard_0=0x7f020046;
        public static final int charge_keyboard_00=0x7f020047;
        public static final int charge_keyboard_00press=0x7f020048;
        public static final int charge_keyboard_0press=0x7f020049;
        public static final int charge_keyboard_1=0x7f02004a;
        public static final int charge_keyboard_1press=0x7f02004b;
        public static final int charge_keyboard_2=0x7f02004c;
        public static final int charge_keyboard_2press=0x7f02004d;
        public static final int charge_keyboard_3=0x7f02004e;
        public static final int charge_keyboard_3press=0x7f02004f;
        public static final int charge_keyboard_4=0x7f020050;
        public static final int charge_keyboard_4press=0x7f020051;
        public static final int charge_keyboard_5=0x7f020052;
        public static final int charge_keyboard_5press=0x7f020053;
        public static final int charge_keyboard_6=0x7f020054;
        public static final int charge_keyboard_6press=0x7f020055;
        public static final int charge_keyboard_7=0x7f020056;
        public static final int charge_keyboard_7press=0x7f020057;
        public static final int charge_keyboard_8=0x7f020058;
        public static final int charge_keyboard_8press=0x7f020059;
        public static final int charge_keyboard_9=0x7f02005a;
        public static final int charge_keyboard_9press=0x7f02005b;
        public static final int charge_keyboard_c=0x7f02005c;
        public static final int charge_keyboard_cpress=0x7f02005d;
        public static final int charge_keyboard_delete=0x7f02005e;
        public static final int charge_keyboard_delete_press=0x7f02005f;
        public static final int charge_keyboard_next=0x7f020060;
        public static final int charge_keyboard_nextpress=0x7f020061;
        public static final int charge_keyboard_point=0x7f020062;
        public static final int charge_keyboard_pointpress=0x7f020063;
        public static final int company_logo=0x7f020068;
        public static final int home_ylst_bg=0x7f020089;
        public static final int ic_launcher=0x7f02008a;
        public static final int login_ad=0x7f0200c5;
        public static final int login_btn=0x7f0200c6;
        public static final int login_btn_pre=0x7f0200c7;
        public static final int main_btn_account=0x7f0200cb;
        public static final int main_btn_account_press=0x7f0200cc;
        public static final int main_btn_balance=0x7f0200ce;
        public static final int main_btn_balance_press=0x7f0200cf;
        public static final int main_btn_bus=0x7f0200d1;
        public static final int main_btn_bus_pre=0x7f0200d2;
        public static final int main_btn_car=0x7f0200d4;
        public static final int main_btn_car_press=0x7f0200d5;
        public static final int main_btn_charge=0x7f0200d7;
        public static final int main_btn_charge_press=0x7f0200d8;
        public static final int main_btn_credit_card_payment=0x7f0200d9;
        public static final int main_btn_credit_card_payment_press=0x7f0200da;
        public static final int main_btn_electri=0x7f0200dc;
        public static final int main_btn_electri_pre=0x7f0200dd;
        public static final int main_btn_gas=0x7f0200df;
        public static final int main_btn_gas_pre=0x7f0200e0;
        public static final int main_btn_logo=0x7f0200e2;
        public static final int main_btn_logo_press=0x7f0200e3;
        public static final int main_btn_lottery=0x7f0200e5;
        public static final int main_btn_lottery_press=0x7f0200e6;
        public static final int main_btn_more=0x7f0200e8;
        public static final int main_btn_more_press=0x7f0200e9;
        public static final int main_btn_movie=0x7f0200eb;
        public static final int main_btn_movie_pre=0x7f0200ec;
        public static final int main_btn_qq=0x7f0200ee;
        public static final int main_btn_qq_pre=0x7f0200ef;
        public static final int main_btn_qrcode=0x7f0200f1;
        public static final int main_btn_qrcode_press=0x7f0200f2;
        public static final int main_btn_recharge=0x7f0200f5;
        public static final int main_btn_recharge_press=0x7f0200f6;
        public static final int main_btn_tickets=0x7f0200f8;
        public static final int main_btn_tickets_press=0x7f0200f9;
        public static final int main_btn_trade=0x7f0200fa;
        public static final int main_btn_trade_press=0x7f0200fb;
        public static final int main_btn_water=0x7f0200fd;
        public static final int main_btn_water_pre=0x7f0200fe;
        public static final int nav_btn_pos=0x7f020107;
        public static final int nav_btn_pos_press=0x7f020108;
        public static final int new_a=0x7f02010a;
        public static final int new_b=0x7f02010b;
        public static final int new_c=0x7f02010c;
        public static final int new_d=0x7f02010d;
        public static final int new_e=0x7f02010e;
        public static final int newguide_normal=0x7f02010f;
        public static final int rmb_bg=0x7f020140;
        public static final int start_bg=0x7f020147;
        public static final int tip=0x7f020153;
    }
    public static final class id {
        public static final int action_settings=0x7f0c01cf;
    }
    public static final class string {
        public static final int action_settings=0x7f070000;
        public static final int agreement_title=0x7f070019;
        public static final int app_name=0x7f070004;
        public static final int app_name_zh=0x7f070003;
        public static final int app_type=0x7f070007;
        public static final int device_name_audio=0x7f070005;
        public static final int device_name_bluetooth=0x7f070006;
        public static final int hello_world=0x7f070001;
        public static final int lib_agreement_hint=0x7f070012;
        public static final int lib_albeza_paybox_about=0x7f070008;
        public static final int lib_albeza_paybox_address=0x7f07000c;
        public static final int lib_albeza_paybox_android=0x7f070009;
        public static final int lib_albeza_paybox_company=0x7f07000b;
        public static final int lib_albeza_paybox_company_coryright=0x7f07000e;
        public static final int lib_albeza_paybox_ser_tele=0x7f07000f;
        public static final int lib_albeza_paybox_teles=0x7f07000d;
        public static final int lib_albeza_paybox_version=0x7f07000a;
        public static final int lib_help_14_instroduce=0x7f070015;
        public static final int lib_help_17=0x7f070017;
        public static final int lib_help_17_instroduce=0x7f070016;
        public static final int lib_help_18_instroduce=0x7f070018;
        public static final int lib_help_six_instroduce=0x7f070014;
        public static final int lib_help_two_instroduce=0x7f070013;
        public static final int lib_telephone=0x7f070010;
        public static final int lib_url=0x7f070011;
        public static final int library_hello_world=0x7f070002;
        public static final int yfb_agreement=0x7f07001a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
}
