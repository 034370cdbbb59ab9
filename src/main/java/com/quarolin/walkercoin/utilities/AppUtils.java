/*
 * Stateless helpers: a regex email check, the device's Android ID from secure settings, the
 * default locale's language code, and the current date as text.
 */
package com.quarolin.walkercoin.utilities;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {

    public final boolean isValidEmail(String email) {
        // Requires 1 to 256 allowed characters, '@', a label starting alphanumeric, then at least
        // one dot-separated label; matches() demands that the whole input fit.
        String pattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\" +
                "@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

        Pattern emailPattern = Pattern.compile(pattern);
        Matcher matcher = emailPattern.matcher(email);
        return matcher.matches();
    }
    public  final String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public  final String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
    public final String getCurrentDate() {
        GregorianCalendar calendar = new GregorianCalendar();

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        StringBuilder sb = new StringBuilder();
        // There is no zero padding: month 3 and day 5 end the text as "-3-5".
        sb.append(year).append("-")
                .append(month).append("-")
                .append(day);

        return sb.toString();
    }

}
