/*
 * Declares only public static final int constants, one per name. As compile-time constants their
 * values are copied into every class that reads them, so changing a value here requires those
 * classes to be rebuilt.
 */
package com.belvaren.massistant;

public final class StringIds {
    /**
     * Values do not follow declaration order: this one and the next are consecutive, while the
     * third jumps ahead.
     */
    public static final int account_id = 2131099653;
    public static final int account_text_password = 2131099654;
    public static final int addSN = 2131099699;
    public static final int alarm_message = 2131099768;
    public static final int alarm_message_to_speak = 2131099769;
    public static final int alarm_push1_default_title = 2131099761;
    public static final int alarm_push2_default_title = 2131099762;
    public static final int and = 2131099777;
    public static final int api_assistant_name_default = 2131099816;
    public static final int api_profile_name_default = 2131099815;
    public static final int app_domain = 2131099803;
    public static final int app_name = 2131099649;
    public static final int assistant_list_title = 2131099800;
    public static final int birthdays_conjunction = 2131099705;
    public static final int button_alarm_cancel = 2131099765;
    public static final int button_alarm_snooze = 2131099766;
    public static final int cancel = 2131099652;
    public static final int captcha_dialog_cancel = 2131099754;
    public static final int captcha_dialog_ok = 2131099753;
    public static final int captcha_dialog_title = 2131099752;
    public static final int captcha_invalid = 2131099755;
    public static final int character_default_alias = 2131099804;
    public static final int character_default_suite = 2131099805;
    public static final int connectionNotAvailable = 2131099739;
    public static final int day_of_week_dialog_cancel = 2131099758;
    public static final int day_of_week_dialog_ok = 2131099757;
    public static final int day_of_week_dialog_title = 2131099756;
    public static final int dialog_no = 2131099721;
    public static final int dialog_ok = 2131099722;
    public static final int dialog_remove = 2131099723;
    public static final int dialog_remove_title = 2131099724;
    public static final int dialog_yes = 2131099720;
    public static final int download_anim = 2131099780;
    public static final int download_anim_voice = 2131099782;
    public static final int download_complete_title = 2131099783;
    public static final int download_error_no_sdcard = 2131099789;
    public static final int download_error_sd_card_read_only = 2131099790;
    public static final int download_error_sdcard = 2131099787;
    public static final int download_error_server = 2131099788;
    public static final int download_error_title = 2131099786;
    public static final int download_notification_title = 2131099778;
    public static final int download_pause_title = 2131099784;
    public static final int download_progress_text_format = 2131099779;
    public static final int download_voice = 2131099781;
    public static final int download_wait_connection_title = 2131099785;
    public static final int enter_city_name = 2131099742;
    public static final int error_login_failed = 2131099655;
    public static final int female = 2131099741;
    public static final int format_mb = 2131099801;
    public static final int format_price = 2131099802;
    public static final int friends = 2131099719;
    public static final int gnews_url_format_string = 2131099759;
    public static final int google_payment_type_description = 2131099794;
    public static final int hello = 2131099648;
    public static final int horoscope = 2131099717;
    public static final int hoursFormatString = 2131099731;
    public static final int lessThanHour = 2131099735;
    public static final int lessThanMinute = 2131099734;
    public static final int login = 2131099650;
    public static final int login_welcome = 2131099656;
    public static final int logout = 2131099651;
    public static final int longerThanHour = 2131099736;
    public static final int male = 2131099740;
    public static final int manage_cards = 2131099714;
    public static final int manage_cards_description = 2131099715;
    public static final int menu_notepad = 2131099703;
    public static final int menu_reset = 2131099704;
    public static final int minutesFormatString = 2131099730;
    public static final int nerd_skill_alias = 2131099697;
    public static final int news = 2131099716;
    public static final int notes = 2131099698;
    public static final int notificationDownloadCompleteText = 2131099729;
    public static final int notificationDownloadCompleteTicker = 2131099727;
    public static final int notificationDownloadCompleteTitle = 2131099728;
    public static final int paypal_payment_type_description = 2131099793;
    public static final int pick_ringtone_dialog_title = 2131099770;
    public static final int pick_sound_dialog_cancel = 2131099773;
    public static final int pick_sound_dialog_ok = 2131099772;
    public static final int pick_sound_dialog_title = 2131099771;
    public static final int pick_sound_dialog_wait_text = 2131099774;
    public static final int price_in_virtual_currency = 2131099798;
    public static final int profile_unknown_value = 2131099810;
    public static final int propDate = 2131099701;
    public static final int propGirlName = 2131099702;
    public static final int propName = 2131099700;
    public static final int reminders = 2131099718;
    public static final int renren_sdk_album_description_hint = 2131099668;
    public static final int renren_sdk_album_description_label = 2131099662;
    public static final int renren_sdk_album_location_hint = 2131099667;
    public static final int renren_sdk_album_location_label = 2131099661;
    public static final int renren_sdk_album_name_hint = 2131099666;
    public static final int renren_sdk_album_name_label = 2131099659;
    public static final int renren_sdk_album_visible_label = 2131099660;
    public static final int renren_sdk_cancel = 2131099664;
    public static final int renren_sdk_login = 2131099682;
    public static final int renren_sdk_long_status = 2131099676;
    public static final int renren_sdk_mobile_album = 2131099670;
    public static final int renren_sdk_object_init_error = 2131099678;
    public static final int renren_sdk_password = 2131099681;
    public static final int renren_sdk_pay_repair_btn_text = 2131099686;
    public static final int renren_sdk_pay_repair_order_amount = 2131099688;
    public static final int renren_sdk_pay_repair_order_bid = 2131099690;
    public static final int renren_sdk_pay_repair_order_des = 2131099691;
    public static final int renren_sdk_pay_repair_order_number = 2131099687;
    public static final int renren_sdk_pay_repair_order_status = 2131099692;
    public static final int renren_sdk_pay_repair_order_time = 2131099689;
    public static final int renren_sdk_pay_repair_overview = 2131099684;
    public static final int renren_sdk_pay_repair_remove_all = 2131099685;
    public static final int renren_sdk_photo_caption_hint = 2131099669;
    public static final int renren_sdk_publish_null_status_alert = 2131099679;
    public static final int renren_sdk_publish_status_hint = 2131099677;
    public static final int renren_sdk_status_cancel = 2131099675;
    public static final int renren_sdk_status_hint = 2131099671;
    public static final int renren_sdk_status_publish = 2131099674;
    public static final int renren_sdk_status_publish_failed = 2131099673;
    public static final int renren_sdk_status_publish_success = 2131099672;
    public static final int renren_sdk_submit = 2131099663;
    public static final int renren_sdk_title_label = 2131099657;
    public static final int renren_sdk_title_upload_label = 2131099658;
    public static final int renren_sdk_upload = 2131099665;
    public static final int renren_sdk_upload_photo_change_user = 2131099683;
    public static final int renren_sdk_username = 2131099680;
    public static final int search_empty = 2131099743;
    public static final int secondsFormatString = 2131099732;
    public static final int sendMail = 2131099749;
    public static final int setting_birthday_user = 2131099710;
    public static final int setting_current_city = 2131099711;
    public static final int setting_email_user = 2131099706;
    public static final int setting_gender_user = 2131099709;
    public static final int setting_name_girl = 2131099707;
    public static final int setting_name_user = 2131099708;
    public static final int setting_units = 2131099712;
    public static final int slide_to_cancel = 2131099767;
    public static final int slider_alarm_cancel = 2131099763;
    public static final int slider_alarm_snooze = 2131099764;
    public static final int sms_payment_confirmation_message_summ_format = 2131099796;
    public static final int sms_payment_type_description = 2131099795;
    public static final int sn_facebook = 2131099745;
    public static final int sn_odnoklassniki = 2131099747;
    public static final int sn_renren = 2131099746;
    public static final int sn_tweeter = 2131099748;
    public static final int sn_vkontakte = 2131099744;
    public static final int startSoon = 2131099738;
    public static final int subject_news = 2131099750;
    public static final int subject_oracle = 2131099751;
    public static final int svox_config_template = 2131099693;
    public static final int svox_ru = 2131099694;
    public static final int task_list_abc = 2131099696;
    public static final int task_list_last = 2131099695;
    public static final int tasks_expand_description = 2131099776;
    public static final int tasks_expand_title = 2131099775;
    public static final int twitter_large_post_message_postfix = 2131099809;
    public static final int virtual_currency_name = 2131099797;
    public static final int voice_list_item_event_title = 2131099799;
    public static final int voice_recognition_dialog_message = 2131099806;
    public static final int voice_recognition_error = 2131099812;
    public static final int voice_recognition_is_missing = 2131099811;
    public static final int voice_recognition_speak = 2131099813;
    public static final int voice_recognition_thinking = 2131099814;
    public static final int voice_recognition_variants_peak_dialog_message = 2131099807;
    public static final int voicesearch_market_link_froyo = 2131099808;
    public static final int waitAMinute = 2131099733;
    public static final int wait_dialog_message = 2131099726;
    public static final int wait_dialog_title = 2131099725;
    public static final int wallet_menu_item_name = 2131099791;
    public static final int wallet_payment_history_title = 2131099792;
    public static final int widget = 2131099713;
    public static final int widget_is_already_installed = 2131099737;
    public static final int wiki_url = 2131099760;
}
