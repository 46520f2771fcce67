package net.fennora.sytaren.system.source_bean;

import android.content.Context;

import net.fennora.sytaren.system.R;

/**
 * The system pages' texts, read once from the resources.
 */
public class StringBean {
    private static StringBean sInstance;

    public final String car_conn;
    public final String milestone_ranking;
    public final String my_foot_mark;
    public final String off_map;
    public final String settings;
    public final String suggestion_feedback;
    public final String system_buy_hardware;
    public final String system_feed_back_text;
    public final String system_personal_details_bind_phone_next;
    public final String system_personal_details_change_nickname;
    public final String system_personal_details_not_bind_text;
    public final String system_personal_details_select_gallery;
    public final String system_scan_hardware;
    public final String system_user_login_text_erro_phone_number;
    public final String system_user_login_text_get;
    public final String system_user_login_text_login;
    public final String system_user_login_text_please_input_phone;
    public final String system_vip;
    public final String taobao_shop;
    public final String tpms;

    private StringBean(Context context) {
        car_conn = context.getString(R.string.car_conn);
        milestone_ranking = context.getString(R.string.milestone_ranking);
        my_foot_mark = context.getString(R.string.my_foot_mark);
        off_map = context.getString(R.string.off_map);
        settings = context.getString(R.string.settings);
        suggestion_feedback = context.getString(R.string.suggestion_feedback);
        system_buy_hardware = context.getString(R.string.system_buy_hardware);
        system_feed_back_text = context.getString(R.string.system_feed_back_text);
        system_personal_details_bind_phone_next = context.getString(R.string.system_personal_details_bind_phone_next);
        system_personal_details_change_nickname = context.getString(R.string.system_personal_details_change_nickname);
        system_personal_details_not_bind_text = context.getString(R.string.system_personal_details_not_bind_text);
        system_personal_details_select_gallery = context.getString(R.string.system_personal_details_select_gallery);
        system_scan_hardware = context.getString(R.string.system_scan_hardware);
        system_user_login_text_erro_phone_number = context.getString(R.string.system_user_login_text_erro_phone_number);
        system_user_login_text_get = context.getString(R.string.system_user_login_text_get);
        system_user_login_text_login = context.getString(R.string.system_user_login_text_login);
        system_user_login_text_please_input_phone = context.getString(R.string.system_user_login_text_please_input_phone);
        system_vip = context.getString(R.string.system_vip);
        taobao_shop = context.getString(R.string.taobao_shop);
        tpms = context.getString(R.string.tpms);
    }

    public static synchronized StringBean getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StringBean(context.getApplicationContext());
        }
        return sInstance;
    }
}
