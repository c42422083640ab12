// Stand-in for android.support.v4.preference.PreferenceFragment, a support-v4 Fragment that shows a
// framework PreferenceScreen (no registry serves it). Only the members the app calls are here.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;

    /** Called when a preference naming a fragment is clicked; implemented by the hosting activity. */
    public interface OnPreferenceStartFragmentCallback {
        boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref);
    }

    private PreferenceManager mPreferenceManager;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        mList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callManager("dispatchActivityDestroy", new Class<?>[0]);
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) callManager("getPreferenceScreen", new Class<?>[0]);
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        if ((Boolean) callManager("setPreferences", new Class<?>[] {PreferenceScreen.class}, preferenceScreen)
                && preferenceScreen != null) {
            bindPreferences();
        }
    }

    /** Inflates the XML into the current screen (a new one when there is none) and shows it. */
    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen(mPreferenceManager.inflateFromResource(getActivity(), preferencesResId,
                getPreferenceScreen()));
    }

    /** PreferenceManager's screen handling is package-private in the framework: call it by name. */
    private Object callManager(String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(mPreferenceManager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bindPreferences() {
        final PreferenceScreen screen = getPreferenceScreen();
        if (screen == null || mList == null) {
            return;
        }
        hookFragmentPreferences(screen);
        screen.bind(mList);
    }

    /** Preferences that name a fragment are handed to the activity when clicked. */
    private void hookFragmentPreferences(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            final Preference pref = group.getPreference(i);
            if (pref.getFragment() != null) {
                pref.setOnPreferenceClickListener(p -> getActivity() instanceof OnPreferenceStartFragmentCallback
                        && ((OnPreferenceStartFragmentCallback) getActivity()).onPreferenceStartFragment(this, p));
            }
            if (pref instanceof PreferenceGroup) {
                hookFragmentPreferences((PreferenceGroup) pref);
            }
        }
    }
}
