/*
 * Shows the server's conversion history for the current user and device, and posts the locally
 * stored steps to the server when the exchange button is pressed. onCreate builds the PrefsManager
 * that the view setup, the click handler and the upload all read; onViewCreated then shows the
 * stored count, caches the user and device ids and starts the first history load. A click adds a
 * date entry, packs the stored steps into a ListStep and posts it. A successful post resets the
 * shown count and calls loadConversions again, whose reply rebuilds the list through
 * setupRecyclerView. The canExchange flag, shared by the click handler and both post callbacks,
 * stops clicks from starting a second post while one is pending.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ConversionHistoryAdapter;

import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.model.ConversionModel;
import com.quarolin.walkercoin.model.ConversionResponse;
import com.quarolin.walkercoin.model.ListStep;
import com.quarolin.walkercoin.model.LoadingViewModel;
import com.quarolin.walkercoin.model.StatusViewModel;
import com.quarolin.walkercoin.model.StepModel;
import com.quarolin.walkercoin.services.RetrofitClient;
import com.quarolin.walkercoin.utilities.AdsManager;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.FirebaseUserHelper;
import com.quarolin.walkercoin.utilities.PrefsManager;

import java.util.HashMap;
import java.util.List;

public final class ConversionHistoryFragment extends Fragment {
    /**
     * Created in onCreate; every prefs read and write in this class goes through it, so it must
     * exist before the view is built or a click arrives.
     */
    public PrefsManager sharedPrefManager;
    public LoadingViewModel model;
    /**
     * fauthId and deviceId are filled in onViewCreated and read again by the reload that follows a
     * successful exchange.
     */
    public String fauthId;
    public String deviceId;
    private Button exchangeButton;
    private RecyclerView conversionHistoryRecyclerView;
    private NativeAdViewAppWall nativeAdView;
    private TextView stepsTextView;
    private ConversionHistoryAdapter adapter;
    /**
     * Replaced as a whole by each successful history reply and null until the first one arrives.
     */
    public List<ConversionModel> conversionList;
    /**
     * Nothing in this class puts entries here; clearViewCache only empties it when it exists.
     */
    private HashMap cachedViews;
    /**
     * Starts true, is set false by an accepted click, and is set back to true by either post
     * callback.
     */
    private boolean canExchange = true;

    /**
     * Requests the history for the given user, device and language. A successful reply replaces
     * conversionList. An unsuccessful reply shows the server message instead, and an error status
     * its status text. A reply that arrives after the fragment has left is dropped.
     */
    public final void loadConversions(final String fauthId, final String deviceId, final String language) {
        // Each call builds a new RetrofitClient and enqueues the request, so the callbacks run
        // later and the fragment may have been detached by then.
        new RetrofitClient().createApi().getConversionHistory(fauthId, deviceId, language).enqueue(new retrofit2.Callback<ConversionResponse>() {
            @Override
            public void onResponse(final retrofit2.Call<ConversionResponse> call, final retrofit2.Response<ConversionResponse> response) {
                if (!ConversionHistoryFragment.this.isAdded()) {
                    return;
                }
                if (response != null) {
                    final ConversionResponse body = response.body();
                    if (body == null) {
                        // response.message() is the HTTP status text of the reply, so the toast
                        // reads "failed " followed by that text.
                        Toast.makeText(ConversionHistoryFragment.this.requireContext(), "failed " + response.message(), Toast.LENGTH_LONG).show();
                    }
                    else if (body.getSuccess()) {
                        ConversionHistoryFragment.this.setConversionList(body.getData());
                        // An empty list skips setupRecyclerView, so any list already on screen
                        // stays as it was.
                        if (ConversionHistoryFragment.this.getConversionList().size() > 0) {
                            ConversionHistoryFragment.this.setupRecyclerView();
                        }
                    }
                    else {
                        Toast.makeText(ConversionHistoryFragment.this.requireContext(), body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            
            @Override
            public void onFailure(final retrofit2.Call<ConversionResponse> call, final Throwable t) {
                if (!ConversionHistoryFragment.this.isAdded()) {
                    return;
                }
                Toast.makeText(ConversionHistoryFragment.this.requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * On a successful reply, the stored steps are marked exchanged and the visible count drops to
     * "0". The server message is shown and the history is reloaded. Finally, the shared loading
     * flag is raised. Either reply lets the exchange button send again; once the fragment has
     * left, only the exchanged mark is kept.
     */
    public final void postSteps(final ListStep lst) {
        new RetrofitClient().createApi().sendSteps(lst).enqueue(new retrofit2.Callback<StatusViewModel>() {
            @Override
            public void onResponse(final retrofit2.Call<StatusViewModel> call, final retrofit2.Response<StatusViewModel> response) {
                // Reset before any other check, so the button can send again even when the
                // fragment has left or the reply was an error.
                ConversionHistoryFragment.this.canExchange = true;
                if (response != null) {
                    if (response.isSuccessful()) {
                        // Runs before the isAdded check because the server has already accepted
                        // these steps, whatever state the screen is in.
                        ConversionHistoryFragment.this.getSharedPrefManager().markStepsExchanged();
                        if (!ConversionHistoryFragment.this.isAdded()) {
                            return;
                        }
                        ConversionHistoryFragment.this.showSteps("0");
                        Toast.makeText(ConversionHistoryFragment.this.requireContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        // This reload passes the AppUtils language, while the first load in
                        // onViewCreated passes "en".
                        ConversionHistoryFragment.this.loadConversions(ConversionHistoryFragment.this.getFauthId(), ConversionHistoryFragment.this.getDeviceId(), new AppUtils().getLanguage());
                        final FragmentActivity activity = ConversionHistoryFragment.this.getActivity();
                        LoadingViewModel model;
                        // The LoadingViewModel is scoped to the activity, so the instance set to
                        // loading here is the same one other fragments of that activity get from
                        // ViewModelProviders.
                        if (activity != null) {
                            model = ViewModelProviders.of(activity).get(LoadingViewModel.class);
                        }
                        else {
                            model = null;
                        }
                        if (model == null) {
                            throw new NullPointerException();
                        }
                        ConversionHistoryFragment.this.setModel(model);
                        ConversionHistoryFragment.this.getModel().setLoading(true);
                    }
                    else if (ConversionHistoryFragment.this.isAdded()) {
                        Toast.makeText(ConversionHistoryFragment.this.requireContext(), "failed " + response.message().toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onFailure(final retrofit2.Call<StatusViewModel> call, final Throwable t) {
                ConversionHistoryFragment.this.canExchange = true;
                if (!ConversionHistoryFragment.this.isAdded()) {
                    return;
                }
                Toast.makeText(ConversionHistoryFragment.this.requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Builds the upload from the stored steps plus the current user id, the Android id and the
     * language; when no steps are stored, nothing is sent.
     */
    public final void uploadStoredSteps() {
        final PrefsManager sharedPrefManager = this.sharedPrefManager;
        final List<StepModel> steps = sharedPrefManager.getSteps();
        if (!steps.isEmpty()) {
            final ListStep listStep = new ListStep();
            listStep.setList(steps);
            final String currentUserId = new FirebaseUserHelper().getCurrentUserId();
            final AppUtils appUtils = new AppUtils();
            // requireContext throws IllegalStateException when the fragment is not attached, so
            // this must run while it is, as it does from the click handler.
            final Context requireContext = this.requireContext();
            listStep.setDevice_id(appUtils.getAndroidId(requireContext));
            listStep.setFauth_id(currentUserId);
            listStep.setLanguage(new AppUtils().getLanguage());
            this.postSteps(listStep);
        }
    }
    
    public final List<ConversionModel> getConversionList() {
        return this.conversionList;
    }
    
    public final String getDeviceId() {
        return this.deviceId;
    }
    
    public final String getFauthId() {
        return this.fauthId;
    }
    
    public final PrefsManager getSharedPrefManager() {
        return this.sharedPrefManager;
    }
    
    public final LoadingViewModel getModel() {
        return this.model;
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Built in onCreate, before onCreateView, so onViewCreated and the click handler can read
        // the stored steps.
        this.sharedPrefManager = new PrefsManager(this.requireContext());
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The four views are looked up once; the fields keep pointing at this view tree until it
        // is destroyed and rebuilt.
        final View inflate = layoutInflater.inflate(R.layout.fragment_conversion_histrory, viewGroup, false);
        final View viewById = inflate.findViewById(R.id.exchange_btn);
        this.exchangeButton = (Button)viewById;
        final View viewById2 = inflate.findViewById(R.id.conversion_history_recyclerView);
        this.conversionHistoryRecyclerView = (RecyclerView)viewById2;
        final View viewById3 = inflate.findViewById(R.id.native_ad_view);
        this.nativeAdView = (NativeAdViewAppWall)viewById3;
        final View viewById4 = inflate.findViewById(R.id.steps_txt);
        this.stepsTextView = (TextView)viewById4;
        return inflate;
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final AdsManager adsManager = new AdsManager();
        final FragmentActivity requireActivity = this.requireActivity();
        final NativeAdViewAppWall nativeAdView = this.nativeAdView;
        adsManager.attachNativeAd(requireActivity, nativeAdView);
        final PrefsManager sharedPrefManager = this.sharedPrefManager;
        // Shows the stored unexchanged count right away, before any server reply.
        this.showSteps(String.valueOf(sharedPrefManager.getNewSteps()));
        this.fauthId = new FirebaseUserHelper().getCurrentUserId();
        final AppUtils appUtils = new AppUtils();
        final Context requireContext = this.requireContext();
        final String andrId = appUtils.getAndroidId(requireContext);
        this.deviceId = andrId;
        final String fauthId = this.fauthId;
        // The user and device ids are stored in fields first, so the reload after an exchange can
        // reuse them.
        this.loadConversions(fauthId, andrId, "en");
        final Button button = this.exchangeButton;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Reads the count from prefs at click time rather than from the shown text, so
                // steps stored since the view was built are included.
                final int newSteps = ConversionHistoryFragment.this.getSharedPrefManager().getNewSteps();
                if (newSteps != 0) {
                    // Ignores clicks until the server has answered the exchange in flight
                    if (ConversionHistoryFragment.this.canExchange) {
                        ConversionHistoryFragment.this.canExchange = false;
                        // The entry joins today's stored date string, a plus sign and the count;
                        // with 120 new steps it ends in "+120".
                        final String dateEntry = ConversionHistoryFragment.this.getSharedPrefManager().getString(ConversionHistoryFragment.this.getSharedPrefManager().getKeyTodayDate()) + "+" + newSteps;
                        ConversionHistoryFragment.this.getSharedPrefManager().addDate(dateEntry);
                        ConversionHistoryFragment.this.uploadStoredSteps();
                    }
                }
                else {
                    // With zero new steps nothing is posted and the exchange_msg text is shown
                    // instead.
                    Toast.makeText(ConversionHistoryFragment.this.requireContext(), ConversionHistoryFragment.this.getString(R.string.exchange_msg), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    public final void setupRecyclerView() {
        final List<ConversionModel> conversionList = this.conversionList;
        final Context requireContext = this.requireContext();
        // Each successful non-empty load builds a fresh adapter over the current list and swaps it
        // in, instead of updating the previous adapter.
        this.adapter = new ConversionHistoryAdapter(conversionList, requireContext);
        this.conversionHistoryRecyclerView.setHasFixedSize(true);
        this.conversionHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        this.conversionHistoryRecyclerView.setAdapter(this.adapter);
    }
    
    public final void setConversionList(final List<ConversionModel> conversionList) {
        this.conversionList = conversionList;
    }
    
    public final void setModel(final LoadingViewModel model) {
        this.model = model;
    }
    
    public final void showSteps(final String steps) {
        final TextView stepsTextView = this.stepsTextView;
        // With steps "0" the text is "0 " followed by the localized steps_unexchanged string.
        stepsTextView.setText(steps + " " + this.getString(R.string.steps_unexchanged));
    }
    
    public void clearViewCache() {
        final HashMap cachedViews = this.cachedViews;
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass call, so the cache is emptied once the view is gone.
        this.clearViewCache();
    }
}
