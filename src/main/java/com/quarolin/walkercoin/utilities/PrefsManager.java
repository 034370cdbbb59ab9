/*
 * Keeps a user's profile and a daily step tally as strings in one private SharedPreferences file,
 * committing each write at once through a single shared editor. checkDayChange compares the stored
 * day with the current one; on change it appends the previous day's unexchanged steps to a
 * comma-separated history and zeroes both counters. getNewSteps reports total minus exchanged
 * steps, markStepsExchanged makes them equal and empties the history, and getSteps parses the
 * history back into StepModel entries.
 */
package com.quarolin.walkercoin.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarolin.walkercoin.model.StepModel;
import com.quarolin.walkercoin.model.UserModel;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

public final class PrefsManager {

    private final  String prefFileName = "WalkerCoin_Pref";
    private final String keyName = "name";
    private final String keyUsername = "username";
    private final String keyMobile = "mobile";
    private final String keyImgUrl = "imgURL";
    private final String keyEmail = "email";
    private final String keyJoinedFrom = "joinedFrom";
    private final String keyGender = "gender";
    private final String keyLevel = "level";
    private final String keyLoginStatus = "loginStatus";
    private final String keyCoinChanged = "coinChanged";
    private final String keyExchangedTodaySteps = "exchanged_today_steps";
    /**
     * The stored key string must stay exactly as written, or totals saved under it would no longer
     * be found.
     */
    private final String keyTotalTodaySteps = "tatal_today_steps";
    private final String keyTodayDate = "todayDate";
    private final String keyDates = "Dates";
    private final String keyAdsPerDay = "adsPerDay";
    private final String keyAdsPerSteps = "adsPerSteps";
    public SharedPreferences mSharedPreferences;

    public PrefsManager(Context context)
    {
        mSharedPreferences = context.
                getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // One editor is made here and reused by every write and by clearAll.
        editor = mSharedPreferences.edit();
    }
    public SharedPreferences.Editor editor;

    public String getString(String key)
    {

        // Missing keys read as the empty string.
        return mSharedPreferences.getString(key,"");

    }

    public final String getStringOrDefault(String key, String defaultValue) {
        return this.mSharedPreferences.getString(key, defaultValue);

    }


    /**
     * A null key is skipped without error; commit() writes synchronously before returning.
     */
    public void saveString(String key, String value) {
        if (key != null) {
            editor.putString(key, value);
            editor.commit();
        }

    }


    // Reset keys
    public void resetDailyCounters() {
        // Zeroes both counters and stamps the current date, so a later checkDayChange on the same
        // day does nothing.
        AppUtils appUtils = new AppUtils();
        String currentDate = appUtils.getCurrentDate();
        this.saveString(keyExchangedTodaySteps, "0");
        this.saveString(keyTotalTodaySteps, "0");
        this.saveString(keyTodayDate, currentDate);
    }
    public final int getNewSteps() {
        String exchangedValue = this.getStringOrDefault(keyExchangedTodaySteps, "0");
        // Both values must parse as integers; a non-numeric stored string makes parseInt throw
        // NumberFormatException.
        int exchanged = exchangedValue != null ? Integer.parseInt(exchangedValue) : 0;
        String totalValue = this.getStringOrDefault(keyTotalTodaySteps, "0");
        int total = totalValue != null ? Integer.parseInt(totalValue) : 0;
        // E.g. total "1200" and exchanged "800" give 400 new steps.
        return total - exchanged;
    }
    public final void markStepsExchanged()  {

        String totalSteps = this.getStringOrDefault(keyTotalTodaySteps, "0");
        if(totalSteps==null){totalSteps="0";}

        // Copying the total into the exchanged counter makes getNewSteps return 0 until more steps
        // are recorded; the step history is emptied as well.
        this.saveString(this.keyExchangedTodaySteps, totalSteps);
         this.saveString(this.keyDates, "");


    }

    public final void checkDayChange() {
        AppUtils appUtils = new AppUtils();
        String currentDate = appUtils.getCurrentDate();

        String savedDate = this.getStringOrDefault(this.keyTodayDate, "");
        if (savedDate == null) {
            savedDate = "";
        }

        if (!currentDate.equals(savedDate)) {
            // An empty saved date means no earlier day was recorded, so nothing is archived and
            // the counters are only reset.
            if (savedDate.length() != 0) {
                int newSteps = this.getNewSteps();
                if (newSteps != 0) {
                    // E.g. saved day D with 400 unexchanged steps appends "D+400,"; a zero balance
                    // adds no entry.
                    this.addDate(savedDate + "+" + String.valueOf(newSteps));
                }

            }

            this.resetDailyCounters();
        }

    }
    public final void addDate(String entry) {

        // Each entry is followed by a comma, so a history built here ends with one.
        String dates = this.getString(this.keyDates) + entry + ",";
        this.saveString(this.keyDates, dates);

    }
    public final List<StepModel> getSteps() {
        String dates = this.getString(this.keyDates);

        if (dates == null) {
            throw new NullPointerException();
        }

        // Entries are stored as "date+steps," one after another
        List<String> list = StringsKt.split(dates, new String[]{","}, false, 0);
        // plus returns a new list on each call rather than changing result in place.
        List<StepModel> result = CollectionsKt.emptyList();
        // The trailing comma yields an empty last piece, which the length check skips; "a+10,b+5,"
        // gives two StepModels.
        int last = list.size() - 1;
        if (last >= 0) {
            int i = 0;

            while(true) {
                if (list.get(i).length() != 0) {
                    String entry = list.get(i);
                    // Text before the first '+' becomes the date and text after it the step count;
                    // an entry without '+' supplies itself for both.
                    result = CollectionsKt.plus(result, new StepModel(StringsKt.substringBefore(entry, "+", entry), StringsKt.substringAfter(entry, "+", entry)));
                }
                if (i == last) {
                    break;
                }
                ++i;
            }
        }

        return result;
    }

    /**
     * Each field is committed separately, and login status is set to "true" alongside the profile.
     */
    public final void saveUser(UserModel user) {
        saveString(keyName, user.getName());
        saveString(keyUsername, user.getUsername());
        saveString(keyMobile, user.getMobile());
        saveString(keyEmail, user.getEmail());
        saveString(keyImgUrl, user.getImage());
        saveString(keyGender, user.getGender());
        saveString(keyLoginStatus, "true");
        saveString(keyJoinedFrom, user.getRegistrationDate());



    }

    /**
     * Removes every key in the file, including step counters and history, not just the profile.
     */
    public final void clearAll() {

        editor.clear();
        editor.commit();
    }
    /**
     * Prints the step-tracking keys to standard output, each label on its own line before its
     * value.
     */
    public final void logPrefs() {
        System.out.println("exchangedSteps");
        System.out.println(getString(this.keyExchangedTodaySteps));
        System.out.println("totalTodaySteps");
        System.out.println(getString(this.keyTotalTodaySteps));
        System.out.println("today date");
        System.out.println(getString(this.keyTodayDate));
        System.out.println("Dates");
        System.out.println(getString(this.keyDates));


    }

    /**
     * These getters return key names, not stored values; read values with getString.
     */
    public final String getKeyAdsPerDay() {
        return keyAdsPerDay;
    }

    public final String getKeyAdsPerSteps() {
        return keyAdsPerSteps;
    }

    public final String getKeyCoinChanged() {
        return keyCoinChanged;
    }

    public final String getKeyDates() {
        return keyDates;
    }

    public final String getKeyEmail() {
        return keyEmail;
    }

    public final String getKeyGender() {
        return keyGender;
    }

    public final String getKeyImgUrl() {
        return keyImgUrl;
    }

    public final String getKeyJoinedFrom() {
        return keyJoinedFrom;
    }

    public final String getKeyLevel() {
        return keyLevel;
    }

    public final String getKeyLoginStatus() {
        return keyLoginStatus;
    }

    public final SharedPreferences getMSharedPreferences() {
        return mSharedPreferences;
    }

    public final String getKeyName() {
        return keyName;
    }

    public final String getKeyTodayDate() {
        return keyTodayDate;
    }

    public final String getKeyTotalTodaySteps() {
        return keyTotalTodaySteps;
    }

    public final String getKeyUsername() {
        return keyUsername;
    }

}
