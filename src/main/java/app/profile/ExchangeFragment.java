/*
 * Shows the signed-in user's stored code on an invite screen and lets the user share it or copy
 * it. When the view is created, the fragment shows an ad, reads the code from preferences into
 * userCode, writes it into the code text view and wires the share and copy buttons. Both button
 * handlers read userCode through getUserCode, so they send whatever value was loaded last.
 * onResume writes the same value into the text view again. Views are fetched through findView,
 * whose per-id cache is emptied in onDestroyView so that a recreated layout is looked up afresh.
 */
package app.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.utilities.AdsManager;
import com.quarolin.walkercoin.utilities.PrefsManager;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ExchangeFragment extends Fragment {

    /**
     * Maps a view id, boxed as an Integer key, to the view found for it; findView creates it
     * lazily and onDestroyView empties it.
     */
    private HashMap viewCache;
    /**
     * Assigned in onViewCreated and null until then.
     */
    public PrefsManager sharedPrefManager;
    /**
     * Starts empty rather than null, so getUserCode and onResume have a value before onViewCreated
     * loads the stored code.
     */
    private String userCode = "";

    public final void copyToClipboard(String code) {
        Intrinsics.checkParameterIsNotNull(code, "code");
        final Context context = getContext();
        // The clipboard service is only requested when the fragment has a context; a detached
        // fragment leaves it null.
        Object systemService = context != null ? context.getSystemService(Context.CLIPBOARD_SERVICE) : null;
        if (!(systemService instanceof ClipboardManager)) {
            systemService = null;
        }
        final ClipboardManager clipboardManager = (ClipboardManager) systemService;
        ClipData clip = ClipData.newPlainText("label", code);
        // A null manager, from a missing context or a service of another type, falls through to a
        // NullPointerException below instead of copying.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clip);
            // requireContext and getString both need the fragment to be attached when the toast is
            // shown.
            Toast.makeText(requireContext(), getString(R.string.copied), Toast.LENGTH_LONG).show();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final String getUserCode() {
        return userCode;
    }


    public final void shareText(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                "Invite your friend and get bonus coin ");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        // Wrapping the intent in a chooser makes the system ask which app to share with each time,
        // instead of using a remembered default.
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_friend, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs earlier in the lifecycle and has already cached this view; a null
        // result would throw at the check below.
        TextView codeText = (TextView) this.findView(R.id.usercode_txt);
        Intrinsics.checkExpressionValueIsNotNull(codeText, "usercode_txt");
        codeText.setText(userCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdsManager adsManager = new AdsManager();
        FragmentActivity activity = this.requireActivity();
        adsManager.showAd(activity, "InviteFriend");
        Context context = this.requireContext();
        this.sharedPrefManager = new PrefsManager(context);
        // The code shown is the value stored under the key returned by getKeyUsername.
        String savedCode = sharedPrefManager.getString(sharedPrefManager.getKeyUsername());
        // A missing value stops the setup with a NullPointerException before either button gets a
        // listener.
        if (savedCode == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.userCode = savedCode;
            TextView codeText = (TextView) this.findView(R.id.usercode_txt);
            Intrinsics.checkExpressionValueIsNotNull(codeText, "usercode_txt");
            codeText.setText(userCode);
            ImageButton shareButton = (ImageButton) this.findView(R.id.share_imageBtn);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The message is the share_msg text, a space, the current code, then a space
                    // and a store address; for a code ABC it reads "<share_msg> ABC <address>".
                    String shareMessage = ExchangeFragment.this.getString(R.string.share_msg) + " "
                            + ExchangeFragment.this.getUserCode()
                            + " https://play.google.com/store/apps/details?id=com.example.stepapp";
                    ExchangeFragment.this.shareText(shareMessage);
                }
            });
            ((Button) this.findView(R.id.copy_Btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ExchangeFragment.this.copyToClipboard(ExchangeFragment.this.getUserCode());
                }
            });
        }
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
        // A cached null counts as a miss, so an id that found nothing is looked up again on every
        // call.
        if ((View) this.viewCache.get(id) == null) {
            final View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                this.viewCache.put(id, view);
            } else {
                // Without a root view, before onCreateView returns or after the view is destroyed,
                // the method returns null and caches nothing.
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
        // Clearing the cache here stops views of the destroyed layout from being returned after
        // the view is recreated.
        this.clearViewCache();
    }
}
