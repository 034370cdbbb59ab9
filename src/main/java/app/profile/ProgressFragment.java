/*
 * Runs a settings screen that shows a version label, opens the terms, privacy and support pages in
 * another app, and logs the user out. onViewCreated looks up each view through findView and
 * attaches the click listeners. The three link handlers all go through openUrl, which hands the
 * address to the system. findView caches views per id until onDestroyView clears the cache.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.activities.LoginActivity;
import com.quarolin.walkercoin.utilities.PrefsManager;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressFragment extends Fragment {

    /**
     * Id-to-view cache that findView fills and onDestroyView clears.
     */
    private HashMap viewCache;

    public final void openUrl(String webURL) {
        Intrinsics.checkParameterIsNotNull(webURL, "webURL");
        // ACTION_VIEW with the parsed URI lets the system choose the app that handles the address,
        // typically a browser.
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(webURL));
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
        startActivity(browserIntent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookups below rely on getView, which is already set because onViewCreated runs after
        // onCreateView returns.
        TextView versionText = (TextView) this.findView(R.id.version_txt);
        Intrinsics.checkExpressionValueIsNotNull(versionText, "version_txt");
        // The label is built from literals rather than read from the installed package, so it
        // changes only when this line does.
        versionText.setText("1.0.13(" + 13 + ')');
        this.findView(R.id.terms_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProgressFragment.this.openUrl("http://www.stepapp.example/stepapp/term_condition.php?language=en");
            }
        });
        this.findView(R.id.privacy_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProgressFragment.this.openUrl("http://www.stepapp.example/stepapp/privacy_policy.php?language=en");
            }
        });
        this.findView(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProgressFragment.this.openUrl("http://www.stepapp.example/stepapp/help.php?language=en");
            }
        });
        Button logoutBtn = (Button)this.findView(R.id.logout_Btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Context context = ProgressFragment.this.requireContext();
                PrefsManager prefsManager = new PrefsManager(context);
                prefsManager.clearAll();
                final Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        });
        // Logout clears every stored preference and signs out before it opens LoginActivity, so no
        // stored value survives into the next sign-in. LoginActivity replaces every screen of the
        // task, so Back cannot return to the signed-in ones.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The context is taken when the button is clicked, so the fragment must still be
                // attached at that point or requireContext throws.
                Context context = ProgressFragment.this.requireContext();
                PrefsManager prefsManager = new PrefsManager(context);
                prefsManager.clearAll();
                FirebaseAuth.getInstance().signOut();
                final Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * The map is emptied rather than dropped, so findView keeps using the same instance.
     */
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
        // A cached null counts as a miss, so an id whose lookup found nothing is searched again on
        // each call.
        if ((View) this.viewCache.get(id) == null) {
            final View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                this.viewCache.put(id, view);
            } else {
                // With no root view, before the layout exists or after it is destroyed, null is
                // returned and nothing is stored.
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
        // Emptying the cache here keeps views of a destroyed layout from being returned after the
        // view is rebuilt.
        this.clearViewCache();
    }
}
