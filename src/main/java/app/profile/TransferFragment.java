/*
 * Lets the user send coins to the user named in the username field, with an amount and a message,
 * and signals other screens after a transfer. Tapping the submit button runs submitTransfer, which
 * checks the fields one at a time and marks and focuses the first bad one. When every field
 * passes, it gathers the signed-in user id, the device id and a language code and calls
 * sendTransfer. sendTransfer posts the request through Retrofit. When the server answers with a
 * body, it sets the coin-changed preference and turns on loading in the LoadingViewModel shared
 * through the host activity.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.model.LoadingViewModel;
import com.quarolin.walkercoin.model.StatusViewModel;
import com.quarolin.walkercoin.services.RetrofitClient;
import com.quarolin.walkercoin.utilities.AdsManager;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.FirebaseUserHelper;
import com.quarolin.walkercoin.utilities.PrefsManager;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TransferFragment extends Fragment {
    /**
     * Id-to-view cache that findView fills and onDestroyView clears.
     */
    private HashMap viewCache;
    /**
     * The field that failed validation; every failing branch sets it before it is read, so a value
     * left from an earlier attempt is never focused.
     */
    private View errorView;
    /**
     * Assigned only in a response callback that has a body; read through getWalletModel.
     */
    public LoadingViewModel walletModel;

     public final void setLoading(boolean loading) {
        // Intentionally does nothing.
    }

    /**
     * The callbacks run after the request ends, maybe after the user has left this screen, so
     * they use the activity that sent the request.
     */
    public final void sendTransfer(String to_id,String amount, String message, String fauth_id, String device_id, String language) {
        // A null argument, such as a missing user id, throws here before any request is made.
        Intrinsics.checkParameterIsNotNull(to_id, "to_id");
        Intrinsics.checkParameterIsNotNull(amount, "amount");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(fauth_id, "fauth_id");
        Intrinsics.checkParameterIsNotNull(device_id, "device_id");
        Intrinsics.checkParameterIsNotNull(language, "language");


        final FragmentActivity host = requireActivity();
        // A new client and API object are built for each call; enqueue runs the request off the
        // main thread, and Retrofit on Android delivers the callbacks on the main thread.
        final Call<StatusViewModel> call = new RetrofitClient().createApi()
                .transferCoin(to_id,amount,message,fauth_id,device_id,language);
        call.enqueue((new Callback<StatusViewModel>() {
            @Override
            public void onResponse(Call<StatusViewModel> call, Response<StatusViewModel> response) {
                setLoading(true);
                if (response != null) {
                    // An answer without a body, such as one with an HTTP error status, only shows
                    // the status message and leaves the coin flag and the view model untouched.
                    if (response.body() == null) {
                        Toast.makeText(host, "failed " + response.message(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    PrefsManager prefsManager  = new PrefsManager(host);
                    // Set on every answer with a body, whatever message the server returns.
                    prefsManager.saveString(prefsManager.getKeyCoinChanged(), "true");
                    Toast.makeText(host, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    FragmentActivity activity = host;
                    LoadingViewModel loadingModel;
                    if (activity != null) {
                        // The view model is scoped to the host activity, so any other fragment
                        // that requests LoadingViewModel from that activity gets this same
                        // instance.
                        loadingModel = ViewModelProviders.of(activity).get(LoadingViewModel.class);
                    } else {
                        loadingModel = null;
                    }

                    if (loadingModel != null) {
                        // Storing the model also makes getWalletModel usable; before the first
                        // answer with a body, getWalletModel throws.
                        setWalletModel(loadingModel);
                        getWalletModel().setLoading(true);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }

            }

            @Override
            public void onFailure(Call<StatusViewModel> call, Throwable t) {
                setLoading(true);
                // Failures cover network and conversion errors; the throwable's message is shown
                // as it is.
                Toast.makeText(host,
                        t.getMessage(), Toast.LENGTH_LONG).show();
            }
        }));
    }

    public final boolean submitTransfer() {
        // Each field is trimmed first, so input made only of spaces counts as empty.
        String username = StringsKt.trim(((EditText) this.findView(R.id.username_txt)).getText()).toString();
        String amount = StringsKt.trim(((EditText) this.findView(R.id.amount_txt)).getText()).toString();
        String message = StringsKt.trim(((EditText) this.findView(R.id.message_txt)).getText()).toString();
        boolean cancel = false;
        // The checks form one chain, so each attempt sets at most one error: with both the
        // username and the amount empty, only the username field is marked.
        if (username.length() == 0) {
            ((EditText) this.findView(R.id.username_txt)).setError(this
                    .getString(R.string.error_field_required));
            this.errorView = this.findView(R.id.username_txt);
            cancel = true;
        } else if (amount.length() == 0) {
            ((EditText) this.findView(R.id.amount_txt)).setError(this
                    .getString(R.string.error_field_required));
            this.errorView = this.findView(R.id.amount_txt);
            cancel = true;
        } else {
            // The amount must lie between 0.01 and 49.99 inclusive. For example, 0.005 and 50 are
            // rejected, while 0.01 and 49.99 pass. Text that is not a number, such as "1,5", gets
            // the first of these errors.
            if (StringsKt.toDoubleOrNull(amount) == null || Double.parseDouble(amount) < 0.01D) {
                ((EditText) this.findView(R.id.amount_txt)).setError(this
                        .getString(R.string.more_amound));
                this.errorView = this.findView(R.id.amount_txt);
                cancel = true;
            } else {
                if (Double.parseDouble(amount) > 49.99D) {
                    ((EditText) this.findView(R.id.amount_txt)).setError(this
                            .getString(R.string.fewer_amount));
                    this.errorView = this.findView(R.id.amount_txt);
                    cancel = true;
                }

            }
        }

        // Focusing the failing field moves the cursor there so that its error is shown.
        if (cancel) {
            if (errorView != null) {
                errorView.requestFocus();
            }
        } else {
            final FirebaseUserHelper firebaseUserHelper = new FirebaseUserHelper();
            // The sender is identified by the current sign-in user id and the device id, and the
            // language is fixed to English here.
            final String fauth_id = firebaseUserHelper.getCurrentUserId();
            final AppUtils appUtils = new AppUtils();
            final Context context = requireContext();
            final String device_id = appUtils.getAndroidId(context);
            final String language =  "en";
            this.sendTransfer(username, amount, message, fauth_id, device_id,language);
        }

        // The result is true whether the input passed or not; the click handler ignores it.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdsManager adsManager = new AdsManager();
        FragmentActivity activity = this.requireActivity();
        // The native ad is attached to the layout's ad view before the submit listener is set, and
        // the check below throws if that view is missing from the layout.
        NativeAdViewAppWall adView = (NativeAdViewAppWall) this.findView(R.id.native_ad_view);
        Intrinsics.checkExpressionValueIsNotNull(adView, "native_ad_view");
        adsManager.attachNativeAd(activity, adView);
        ((Button) this.findView(R.id.submit_Btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TransferFragment.this.submitTransfer();
            }
        });
    }

    public void clearViewCache() {
        final HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    // Looks up a view of the fragment's layout by id and caches it.
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        final View view;
        // A cached null counts as a miss, so an id that found nothing is looked up again each
        // time.
        if ((View) this.viewCache.get(id) == null) {
            final View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                this.viewCache.put(id, view);
            } else {
                // Without a root view, before the layout exists or after it is destroyed, null is
                // returned and nothing is cached.
                return null;
            }
        } else {
            view = (View) this.viewCache.get(id);
        }

        return view;
    }

    @Override
     public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here stops a rebuilt layout from receiving views of the old one.
        this.clearViewCache();
    }

     /**
      * Throws UninitializedPropertyAccessException when no answer with a body has yet stored a
      * model in this fragment.
      */
     public final LoadingViewModel getWalletModel() {
        final LoadingViewModel model = walletModel;
        if (model != null) {
            return model;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("model");
            throw null;
        }
    }

     public final void setWalletModel(LoadingViewModel model) {
        // A null model is rejected by the parameter check, so walletModel, once set, stays
        // non-null.
        Intrinsics.checkParameterIsNotNull(model, "<set-?>");
        this.walletModel = model;
    }
}
