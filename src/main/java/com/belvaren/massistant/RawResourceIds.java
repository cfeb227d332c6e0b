/*
 * Holds a constant table of ids for files under res/raw, taken from the generated R class, so
 * other code can reach these resources through one array. The interface declares no methods and
 * serves only as a holder for this constant.
 */
package com.belvaren.massistant;

public  interface RawResourceIds {

    /**
     * Ids of the raw resources
     */
    public static final int[] rawResourceIds = {
        R.raw.defining_dialog,
        R.raw.events_connect,
        R.raw.events_push,
        R.raw.events,
        R.raw.hello,
        R.raw.notebook_birthdayuser,
        R.raw.notebook_currentcity,
        R.raw.notebook_genderuser,
        R.raw.notebook_namegirl,
        R.raw.notebook_nameuser,
        R.raw.notebook_sn,
        R.raw.notebook_email,
        R.raw.notebook_units,
        R.raw.oracle_connect,
        R.raw.oracle_pushmorning,
        R.raw.oracle,
        R.raw.about_me,
        R.raw.versions_pushmostnew,
        R.raw.versions_pushnew,
        R.raw.services_connect,
        R.raw.multiple_pushes,
        R.raw.download,
        R.raw.preloading,
        R.raw.animation_push,
        R.raw.all_animations_push,
        R.raw.all_animations_push_connect,
        R.raw.gnews,
        R.raw.news,
        R.raw.news_connect,
        R.raw.news_push,
        R.raw.update,
        R.raw.errors,
        R.raw.share,
        R.raw.speech_connect,
        R.raw.speech_push,
        R.raw.new_city_push,
        R.raw.wiki,
        R.raw.alarm_clock,
        R.raw.alarm_clock_connect,
        R.raw.alarm_clock_push1,
        R.raw.alarm_clock_push2,
        R.raw.events,
        R.raw.events_connect,
        R.raw.events_push,
        R.raw.sn_errors_push,
        R.raw.store_buy,
        R.raw.agreement_push,
        R.raw.assistants,
        R.raw.hello,
        R.raw.email_reminder_push,
        R.raw.nocard_push,
        R.raw.noanimation_push,
        R.raw.noassistant_push,
        R.raw.install_and_update_skills,
        R.raw.paid_services_nerd,
        R.raw.paid_services_nerd_connect,
        R.raw.widget_setup,
        R.raw.widget_push,
        R.raw.wallet
    };
}
