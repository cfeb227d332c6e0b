/*
 * Completes a Renren login in the background. It stores the uid and session key, fetches the
 * user's name, gender, hometown and birthday into SocialPreferences, saves the profile, then marks
 * the listener's result true and wakes the waiting RenrenService.login. Any exception before that
 * point ends in listener.finish, so login returns false.
 */
package com.belvaren.massistant.service.social;

import com.common.util.Utils;
import com.belvaren.massistant.util.DateUtils;

import java.util.Calendar;

final class RenrenAuthThread extends Thread {

    private RenrenAuthListener listener;

    RenrenAuthThread(RenrenAuthListener owner) {
        super();
        listener = owner;
    }

    @Override
    public final void run() {
        try {
            listener.owner.client.a(listener.owner.service);
            final String uid = String.valueOf(listener.owner.client.g());
            if (uid != null) {
                listener.owner.prefs.putValue("renrenUid", uid);
                final String sessionKey = listener.owner.client.e();
                listener.owner.prefs.putValue("renrenSessionKey", sessionKey);
                // The request names a single id, so the response check below expects exactly one
                // user.
                final com.renren.api.connect.android.c.h request = new com.renren.api.connect.android.c.h(new String[] { String.valueOf(listener.owner.client.g()) }, Utils
                                                                                                           .join(",", "name", "sex", "birthday",
                                                                                                              "hometown_location"));
                try {
                    final com.renren.api.connect.android.c.i response = listener.owner.client.a(request);
                    if (response != null && response.a().size() == 1) {
                        final com.renren.api.connect.android.c.a user = (com.renren.api.connect.android.c.a) response.a().get(0);
                        listener.owner.prefs.putValue("renrenName", user.b());
                        listener.owner.prefs.putValue("renrenGender", String.valueOf(user.c()));
                        // Only the first entry of f() is used, and only when the list is
                        // non-empty.
                        if (user.f() != null && !user.f().isEmpty()) {
                            final com.renren.api.connect.android.c.c city = (com.renren.api.connect.android.c.c) user.f().get(0);
                            listener.owner.prefs.putValue("renrenCity", city.b());
                            listener.owner.prefs.putValue("renrenCountry", city.a());
                        }
                        final Calendar bday = DateUtils.parseCalendarWith(user.d(), "yyyy-MM-dd");
                        // The birthday is stored as epoch milliseconds in string form; an
                        // unparsable value leaves renrenBirthday unchanged.
                        if (bday != null) listener.owner.prefs.putValue("renrenBirthday", String.valueOf(bday.getTimeInMillis()));
                    }
                }
                catch(com.renren.api.connect.android.a.c e) {
                    // user details stay unset
                }
                catch(Throwable e) {
                    // user details stay unset
                }
                // Failures while fetching details are swallowed above, so the login still succeeds
                // with only the uid and session key stored.
                listener.owner.saveProfile(uid, listener.owner.client.f());
                final ActionCallback callback = listener.owner.listener;
                listener.result = true;
                // result is set before notifyAll so that the woken login sees true.
                synchronized(listener.owner.lock) {
                    listener.owner.lock.notifyAll();
                }
            }
            else {
                listener.finish();
            }
        }
        catch(Exception e) {
            listener.finish();
        }
    }
}
