package com.netease.neox.crashhunter;

public final class R {
  private R() {}

  public static final class array {
    public static final int unisdk_country_codes=0x7f020000;

    private array() {}
  }

  public static final class bool {
    public static final int nxcrashhunter_delay_start=0x7f040002;
    public static final int unisdk__config_landscape=0x7f040003;
    public static final int unisdk_common_isTablet=0x7f040004;


    private bool() {}
  }

  public static final class color {
    public static final int unisdk__anti_addiction_font_13=0x7f050062;
    public static final int unisdk__anti_addiction_font_15=0x7f050063;
    public static final int unisdk__font_h15=0x7f050064;
    public static final int unisdk__font_h15_pressed=0x7f050065;
    public static final int unisdk__font_h16=0x7f050066;
    public static final int unisdk__transparent=0x7f050067;
    public static final int unisdk_alert_dialog__selector_font_h15=0x7f050068;


    private color() {}
  }

  public static final class dimen {
    public static final int unisdk__anti_addiction_dialog_width=0x7f060063;
    public static final int unisdk__anti_addiction_font_13=0x7f060064;
    public static final int unisdk__anti_addiction_font_15=0x7f060065;
    public static final int unisdk__btn_02_height=0x7f060066;
    public static final int unisdk__btn_02_width=0x7f060067;
    public static final int unisdk__dialog_content_max_height=0x7f060068;
    public static final int unisdk__font_h15=0x7f060069;
    public static final int unisdk__font_h16=0x7f06006a;
    public static final int unisdk__shadow_btn_02_landscape_height=0x7f06006b;
    public static final int unisdk__space_10=0x7f06006c;
    public static final int unisdk__space_15=0x7f06006d;
    public static final int unisdk__space_20=0x7f06006e;
    public static final int unisdk__space_5=0x7f06006f;
    public static final int unisdk__space_53=0x7f060070;
    public static final int unisdk__space_6=0x7f060071;
    public static final int unisdk__space_9=0x7f060072;
    public static final int unisdk__window_inner_02_height=0x7f060073;
    public static final int unisdk__window_inner_02_width=0x7f060074;


    private dimen() {}
  }

  public static final class drawable {
    public static final int unisdk_alert_dialog__img_bg=0x7f070087;
    public static final int unisdk_alert_dialog__negative_btn=0x7f070088;
    public static final int unisdk_alert_dialog__negative_btn_normal=0x7f070089;
    public static final int unisdk_alert_dialog__negative_btn_pressed=0x7f07008a;
    public static final int unisdk_alert_dialog__positive_btn=0x7f07008b;
    public static final int unisdk_alert_dialog__positive_btn_normal=0x7f07008c;
    public static final int unisdk_alert_dialog__positive_btn_pressed=0x7f07008d;
    public static final int unisdk_webview_close=0x7f07008e;


    private drawable() {}
  }

  public static final class id {
    public static final int progressBar1=0x7f080056;
    public static final int unisdk__alert_btn_divider=0x7f0800a0;
    public static final int unisdk__alert_dialog_footer=0x7f0800a1;
    public static final int unisdk__alert_dialog_selector=0x7f0800a2;
    public static final int unisdk__alert_message=0x7f0800a3;
    public static final int unisdk__alert_negative=0x7f0800a4;
    public static final int unisdk__alert_positive=0x7f0800a5;
    public static final int unisdk__alert_title=0x7f0800a6;


    private id() {}
  }

  public static final class layout {
    public static final int unisdk_alert_dialog_view=0x7f0b0035;
    public static final int unisdk_login_loading_progressdialog=0x7f0b0036;
    public static final int unisdk_webview_progressdialog=0x7f0b0037;

    private layout() {}
  }

  public static final class string {
    public static final int export_ef_alert_cancel=0x7f0e0033;
    public static final int export_ef_alert_confirm=0x7f0e0034;
    public static final int export_ef_alert_message=0x7f0e0035;
    public static final int export_ef_alert_title=0x7f0e0036;
    public static final int neox_root=0x7f0e0060;
    public static final int nxcrashhunter_appkey=0x7f0e006c;
    public static final int nxcrashhunter_engine_version=0x7f0e006d;
    public static final int nxcrashhunter_project=0x7f0e006e;
    public static final int nxcrashhunter_so=0x7f0e006f;
    public static final int nxcrashhunter_upload_url=0x7f0e0070;
    public static final int unisdk_alert_dialog_info=0x7f0e0075;
    public static final int unisdk_alert_dialog_positive=0x7f0e0076;
    public static final int unisdk_alert_dialog_tips=0x7f0e0077;


    private string() {}
  }

  public static final class style {
    public static final int UniAlertDialog=0x7f0f0114;
    public static final int UniAlertDialog_AlertDialog=0x7f0f0121;
    public static final int UniAlertDialog_AntiAddiction=0x7f0f0115;
    public static final int UniAlertDialog_AntiAddiction_FontTheme=0x7f0f0116;
    public static final int UniAlertDialog_AntiAddiction_FontTheme_H13=0x7f0f0117;
    public static final int UniAlertDialog_AntiAddiction_FontTheme_H15=0x7f0f0118;
    public static final int UniAlertDialog_FontTheme=0x7f0f0119;
    public static final int UniAlertDialog_FontTheme_H15=0x7f0f011a;
    public static final int UniAlertDialog_FontTheme_H16=0x7f0f011b;
    public static final int UniAlertDialog_Shadow=0x7f0f011c;
    public static final int UniAlertDialog_Shadow_02=0x7f0f011d;
    public static final int UniAlertDialog_Window=0x7f0f011e;
    public static final int UniAlertDialog_Window_02=0x7f0f011f;
    public static final int UniAlertDialog_Window_02_Dialog=0x7f0f0120;
    public static final int unisdk_webview_dialog=0x7f0f016c;


    private style() {}
  }
}
