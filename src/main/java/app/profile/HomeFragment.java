/*
 * Shows today's walking figures, all derived from one step count: the count, distance, calories
 * and duration, plus a stored level text. onViewCreated fills them from the stored today total,
 * then registers a local broadcast receiver for "SensorStep" intents whose "steps_id" extra goes
 * through the same updateSteps path. The level is read from prefs both in onViewCreated and on
 * every onResume. A support button, found through a small id-to-view cache, shows an ad through
 * AdsManager.
 */
package app.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.utilities.AdsManager;
import com.quarolin.walkercoin.utilities.PrefsManager;

import java.util.HashMap;

public final class HomeFragment extends Fragment {
    public PrefsManager sharedPrefManager;
    public TextView stepsText;
    public TextView distanceText;
    public TextView caloriesText;
    public TextView durationText;
    public TextView levelText;
    public ProgressBar distanceProgressBar;
    private HashMap cachedViews;
    /**
     * Created once in the constructor, so the instance that is registered is the same one later
     * unregistered; LocalBroadcastManager matches receivers by instance.
     */
    private final BroadcastReceiver stepsReceiver;
    
    public HomeFragment() {
        this.stepsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent != null && intent.getExtras() != null) {
                    final Bundle extras = intent.getExtras();
                    final String stepsId = extras.getString("steps_id");
                    Log.wtf("onReceive value", stepsId);
                    HomeFragment.this.updateSteps(stepsId);
                }
            }
        };
    }
    
    /**
     * s must be non-null and, when not empty, must parse as an int, because Integer.parseInt
     * throws on text such as "12.5" that Float.parseFloat accepts. Empty text leaves every view
     * unchanged.
     */
    public final void updateSteps(final String s) {
        boolean empty;
        if (s.length() == 0) {
            empty = true;
        }
        else {
            empty = false;
        }
        if (!empty) {
            final float stepCount = Float.parseFloat(s);
            final ProgressBar distanceProgressBar = this.distanceProgressBar;
            // The bar takes the raw step count; ProgressBar clamps values past its max.
            distanceProgressBar.setProgress(Integer.parseInt(s));
            final TextView stepsText = this.stepsText;
            stepsText.setText(s);
            // 0.762 m per step
            final float distanceMeters = stepCount * 0.762f;
            // %.3f follows the default locale, so 5000 steps show as "3810.000", or with a comma
            // as the decimal separator.
            final String distance = String.format("%.3f", distanceMeters);
            final TextView distanceText = this.distanceText;
            distanceText.setText(distance + " M");
            // The cast binds to stepCount before the division, so this is integer division: 5000
            // steps give 250 and 19 steps give 0.
            final int calories = (int)stepCount / 20;
            final TextView caloriesText = this.caloriesText;
            caloriesText.setText(String.valueOf(calories) + " cal");
            // One step counts as one second of walking, shown as hours : minutes
            final float seconds = stepCount;
            final float secondsPerHour = 3600;
            // For 5000 steps, hours = floor(5000/3600) = 1 and minutes = floor(1400/60) = 23,
            // shown as "1 : 23"; minutes are not zero-padded.
            final float hours = (float) Math.floor(seconds / secondsPerHour);
            final float minutes = (float) Math.floor(seconds % secondsPerHour / 60);
            final TextView durationText = this.durationText;
            final String hoursText = String.format("%.0f", hours);
            final String minutesText = String.format("%.0f", minutes);
            durationText.setText(hoursText + " : " + minutesText);
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        final View viewById = inflate.findViewById(R.id.steps_txt);
        this.stepsText = (TextView)viewById;
        final View viewById2 = inflate.findViewById(R.id.distanceValue_txt);
        this.distanceText = (TextView)viewById2;
        final View viewById3 = inflate.findViewById(R.id.caloriValue_txt);
        this.caloriesText = (TextView)viewById3;
        final View viewById4 = inflate.findViewById(R.id.timeValue_txt);
        this.durationText = (TextView)viewById4;
        final View viewById5 = inflate.findViewById(R.id.level_txt);
        this.levelText = (TextView)viewById5;
        final View viewById6 = inflate.findViewById(R.id.distance_progressBar);
        this.distanceProgressBar = (ProgressBar)viewById6;
        final Context requireContext = this.requireContext();
        // Created here rather than in onCreate; onViewCreated and onResume run after onCreateView,
        // so it exists when they read it.
        this.sharedPrefManager = new PrefsManager(requireContext);
        return inflate;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        final TextView levelText = this.levelText;
        final PrefsManager sharedPrefManager = this.sharedPrefManager;
        final String levelKey = sharedPrefManager.getKeyLevel();
        final String defaultLevel = this.getString(R.string.default_level);
        // Read again on every resume, so a level stored while the fragment was paused shows on
        // return.
        final String level = sharedPrefManager.getStringOrDefault(levelKey, defaultLevel);
        if (level == null) {
            throw new NullPointerException();
        }
        levelText.setText(level);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final PrefsManager sharedPrefManager = this.sharedPrefManager;
        // Shows the stored today total before any broadcast arrives; a missing value falls back to
        // "0".
        final String stringOrDefault = sharedPrefManager.getStringOrDefault(sharedPrefManager.getKeyTotalTodaySteps(), "0");
        String s;
        if (stringOrDefault == null) {
            s = "0";
        }
        else {
            s = stringOrDefault;
        }
        this.updateSteps(s);
        final TextView levelText = this.levelText;
        final String levelKey = sharedPrefManager.getKeyLevel();
        final String defaultLevel = this.getString(R.string.default_level);
        final String level = sharedPrefManager.getStringOrDefault(levelKey, defaultLevel);
        if (level == null) {
            throw new NullPointerException();
        }
        levelText.setText(level);
        // Registered only after the text views exist, because updateSteps writes to them.
        LocalBroadcastManager.getInstance(this.requireContext()).registerReceiver(this.stepsReceiver, new IntentFilter("SensorStep"));
        ((Button) this.findCachedView(R.id.support_us_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                new AdsManager().showAd(HomeFragment.this.requireActivity(), "SupportUs");
            }
        });
    }
    
    public void clearViewCache() {
        final HashMap cachedViews = this.cachedViews;
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }
    
    /**
     * Looks an id up once per view tree and keeps the result. With no view it returns null without
     * caching; a null lookup is stored but retried next time, since get then returns null.
     */
    public View findCachedView(final int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            final View root = this.getView();
            if (root == null) {
                view = null;
            }
            else {
                view = root.findViewById(id);
                this.cachedViews.put(id, view);
            }
        }
        return view;
    }
    
    /**
     * Clears cached views so lookups after a view is recreated find the new views, not stale ones.
     * The steps receiver goes with the views it updates; onViewCreated registers it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(this.requireContext()).unregisterReceiver(this.stepsReceiver);
        this.clearViewCache();
    }
}
