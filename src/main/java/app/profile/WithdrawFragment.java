/*
 * Collects a survey of two star ratings and a free-text suggestion and sends it to the server.
 * onCreateView inflates the layout and binds the four widgets to fields. onViewCreated gives the
 * confirm button a handler that reads those widgets, adds the user id, device id and language, and
 * calls submitSurvey. The submitEnabled flag is cleared before a request and set again in both
 * callbacks, so only one survey request is in flight at a time. When the server answers, the
 * fragment goes back through the activity and shows a toast.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.model.StatusViewModel;
import com.quarolin.walkercoin.services.RetrofitClient;
import com.quarolin.walkercoin.utilities.AppUtils;
import com.quarolin.walkercoin.utilities.FirebaseUserHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class WithdrawFragment extends Fragment {
    private HashMap viewCache;
    public RatingBar satisfyRatingBar;
    public RatingBar purchaseRatingBar;
    public EditText improveText;
    public Button confirmButton;
    /**
     * Starts true so that the first tap sends; stays false while a request is pending.
     */
    private boolean submitEnabled = true;

    public final void submitSurvey(String satisfy, String purchase, String improve, String fauth_id, String device_id,String language) {
        Intrinsics.checkParameterIsNotNull(satisfy, "satisfy");
        Intrinsics.checkParameterIsNotNull(purchase, "purchase");
        Intrinsics.checkParameterIsNotNull(improve, "improve");
        Intrinsics.checkParameterIsNotNull(fauth_id, "fauth_id");
        Intrinsics.checkParameterIsNotNull(device_id, "device_id");
        Intrinsics.checkParameterIsNotNull(language, "language");

        // Retrofit delivers these callbacks on the main thread, so the flag and UI calls in them
        // run on the UI thread.
        final Call<StatusViewModel> call = new RetrofitClient().createApi()
                .sendSurvey(satisfy,purchase,improve,fauth_id,device_id, language);
        call.enqueue((new Callback<StatusViewModel>() {
            @Override
            public void onResponse(Call<StatusViewModel> call, Response<StatusViewModel> response) {
                // The flag is reset before the attachment check, so a request that ends after the
                // user has left still unblocks later taps on this instance.
                setSubmitEnabled(true);
                // The user has already left this screen, so there is nothing to go back from.
                if (!isAdded()) {
                    return;
                }
                final ComponentActivity activity = getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Every answer leaves the screen through the activity's back handling, with or
                // without a body, before the toast is shown.
                activity.onBackPressed();
                if (response != null) {
                    // A missing body, as with an HTTP error status, shows "failed " followed by
                    // the status message; otherwise the server's message is shown.
                    Toast.makeText(requireContext(), response.body() == null ? "failed " + response.message()
                            : response.body().getMessage(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<StatusViewModel> call, Throwable t) {
                setSubmitEnabled(true);
                // Nothing is shown once the fragment is detached, because requireContext would
                // throw.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(requireContext(),
                        t.getMessage(), Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widgets are looked up on the inflated view directly, because getView is not set
        // until this method returns.
        final View view = inflater.inflate(R.layout.fragment_survey, container, false);
        View findViewById = view.findViewById(R.id.ratingBar);
        // An id missing from the layout throws here, so all four fields are non-null once this
        // method returns.
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.ratingBar)");
        satisfyRatingBar = (RatingBar) findViewById;
        findViewById = view.findViewById(R.id.purchase_rate);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.purchase_rate)");
        purchaseRatingBar = (RatingBar) findViewById;
        findViewById = view.findViewById(R.id.improve_txt);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.improve_txt)");
        improveText = (EditText) findViewById;
        findViewById = view.findViewById(R.id.confirm_btn);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.confirm_btn)");
        confirmButton = (Button) findViewById;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Button button = confirmButton;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Every tap reads all the values, even a tap the flag below then ignores. A
                    // rating is a float turned into text, so 4 stars give "4.0" and three and a
                    // half give "3.5".
                    final String satisfy = String.valueOf(getSatisfyRatingBar().getRating());
                    final String purchase = String.valueOf(getPurchaseRatingBar().getRating());
                    // The suggestion is sent untrimmed and may be empty.
                    final String improve = getImproveText().getText().toString();
                    final FirebaseUserHelper firebaseUserHelper = new FirebaseUserHelper();
                    final String fauth_id = firebaseUserHelper.getCurrentUserId();
                    final AppUtils appUtils = new AppUtils();
                    final Context context = requireContext();
                    final String device_id = appUtils.getAndroidId(context);
                    final String language =  new AppUtils().getLanguage();

                    // Ignore taps while a submission is in progress.
                    if (isSubmitEnabled()) {
                        setSubmitEnabled(false);
                        submitSurvey(satisfy, purchase, improve, fauth_id, device_id,language);
                    }

                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("confirm_btn");
            throw null;
        }
    }

    public void clearViewCache() {
        final HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * This getter and the two rating getters throw UninitializedPropertyAccessException, with the
     * names they pass, if called before onCreateView has bound their field.
     */
    public final EditText getImproveText() {
        final EditText text = improveText;
        if (text != null) {
            return text;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("improve_txt");
            throw null;
        }
    }

    public final boolean isSubmitEnabled() {
        return submitEnabled;
    }

    public final RatingBar getPurchaseRatingBar() {
        final RatingBar ratingBar = purchaseRatingBar;
        if (ratingBar != null) {
            return ratingBar;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("purchase_RB");
            throw null;
        }
    }

    public final RatingBar getSatisfyRatingBar() {
        final RatingBar ratingBar = satisfyRatingBar;
        if (ratingBar != null) {
            return ratingBar;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("satisfy_RB");
            throw null;
        }
    }

    /**
     * Called with false on a tap that sends, and with true at the start of each callback.
     */
    public final void setSubmitEnabled(boolean enabled) {
        this.submitEnabled = enabled;
    }
}
