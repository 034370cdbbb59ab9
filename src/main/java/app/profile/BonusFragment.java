/*
 * Shows a bonus screen driven by today's step total. onCreateView reads that total from
 * PrefsManager into stepsValue, and onViewCreated then uses it to start the gift animation and
 * wire four buttons. The two bonus buttons compare a saved date with today's date, then either
 * open AdmobActivity with an adsType extra or show a toast. The withdraw and exchange buttons push
 * new fragments through navigateTo. Views are fetched through findCachedView, whose map is emptied
 * in onDestroyView.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.activities.AdmobActivity;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.PrefsManager;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class BonusFragment extends Fragment
{

    /**
     * Today's step total as a decimal string, set in onCreateView with a default of "0"; every
     * reader parses it with Integer.parseInt, so it must hold only digits.
     */
    public String stepsValue;

    public PrefsManager mSharedPrefManager;

    public final void enableGiftIfEligible()
    {
        // The threshold is 1000 steps: "1500" passes and starts the gift, while "999" leaves it
        // idle. This runs from onViewCreated, after onCreateView has set stepsValue.
        if(Integer.parseInt(this.stepsValue) >= 1000)
        {
            this.playGiftAnimation();
        }
    }

    public final void playGiftAnimation()
    {
        int giftId = R.id.gift_img;
        // The gift is made clickable before it plays; findCachedView returns null when the
        // fragment has no view, so this needs a created view.
        ImageView giftView = (LottieAnimationView)this.findCachedView(giftId);
        giftView.setClickable(true);
        ((LottieAnimationView)this.findCachedView(giftId)).playAnimation();
    }

    public final PrefsManager getSharedPrefManager()
    {
        return this.mSharedPrefManager;
    }

    public final void navigateTo(Fragment fragment)
    {
        FragmentManager fragmentManager = this.requireActivity().getSupportFragmentManager();
        // add is used rather than replace, so this fragment stays under the new one;
        // addToBackStack lets Back pop the new fragment and show this one again.
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_bonus, container, false);
        Context context = this.requireContext();
        // Created here because requireContext needs an attached fragment; the click listeners
        // reach it later through getSharedPrefManager.
        PrefsManager prefsManager = new PrefsManager(context);
        this.mSharedPrefManager = prefsManager;
        String todaySteps = prefsManager.getStringOrDefault(prefsManager.getKeyTotalTodaySteps(), "0");
        // Falls back to "0" when the stored value is null, so later parseInt calls still get a
        // number.
        this.stepsValue = todaySteps != null ? todaySteps : "0";
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.enableGiftIfEligible();
        Button dailyBonusBtn = (Button)this.findCachedView(R.id.per_day_btn);
        dailyBonusBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it)
            {
                // The stored date equals today's date once the daily bonus was taken
                String savedDate = getSharedPrefManager().getString(getSharedPrefManager().getKeyAdsPerDay());
                String today = (new AppUtils()).getCurrentDate();
                // Kotlin's equals compares case-sensitively; a null saved date against a non-null
                // today counts as not claimed, so the ad opens.
                boolean claimedToday = StringsKt.equals(savedDate, today, false);
                if(!claimedToday)
                {
                    Intent intent = new Intent(getActivity(), AdmobActivity.class);
                    intent.putExtra("adsType", "per_day");
                    Activity activity = getActivity();
                    // getActivity is null if the fragment was detached before the click, and then
                    // nothing starts.
                    if(activity != null) activity.startActivity(intent);
                }
                else
                {
                    Toast.makeText(requireContext(), getString(R.string.got_it), Toast.LENGTH_SHORT).show();
                }

            }
        }));
        LottieAnimationView giftView = (LottieAnimationView)this.findCachedView(R.id.gift_img);
        giftView.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it)
            {
                // The same 1000-step rule as enableGiftIfEligible is checked again on click; below
                // it only the per_steps message shows and no date is read.
                if(Integer.parseInt(getStepsValue()) >= 1000)
                {
                    // This key is separate from the daily button's key, so each bonus is tracked
                    // against today's date on its own.
                    String savedDate = getSharedPrefManager().getString(getSharedPrefManager().getKeyAdsPerSteps());
                    String today = (new AppUtils()).getCurrentDate();
                    boolean claimedToday = StringsKt.equals(savedDate, today, false);
                    if(!claimedToday)
                    {
                        Intent intent = new Intent(getActivity(), AdmobActivity.class);
                        intent.putExtra("adsType", "per_steps");
                        Activity activity = getActivity();
                        if(activity != null) activity.startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(requireContext(), getString(R.string.got_it), Toast.LENGTH_SHORT).show();
                    } }
                else { Toast.makeText(requireContext(), getString(R.string.per_steps_msg), Toast.LENGTH_SHORT).show(); }
            }
        }));
        Button withdrawBtn = (Button)this.findCachedView(R.id.withdraw_btn);
        withdrawBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it)
            {
                navigateTo(new WithdrawFragment());
            }
        }));
        Button exchangeBtn = (Button)this.findCachedView(R.id.exchange_btn);
        exchangeBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it)
            {
                navigateTo(new ExchangeFragment());
            }
        }));
    }

    // Looks a view up by id once and keeps it for later calls
    public View findCachedView(int id)
    {
        // The map is created on the first lookup and keyed by view id.
        if(this.viewCache == null) this.viewCache = new HashMap();
        View cached = (View)this.viewCache.get(id);
        if(cached == null)
        {
            View root = this.getView();
            // When there is no root view, yet or anymore, this returns null and caches nothing.
            if(root == null) return null;
            cached = root.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    public final String getStepsValue()
    {
        return this.stepsValue;
    }

    private HashMap viewCache;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cached views belong to the destroyed view tree; clearing the map forces fresh lookups
        // once a new view is created.
        this.clearViewCache();
    }

    public void clearViewCache()
    {
        if(this.viewCache != null) this.viewCache.clear();
    }
}
