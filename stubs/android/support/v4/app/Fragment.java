// Stand-in for the Android support library's android.support.v4.app.Fragment (not served): the framework's fragment
// machinery drives it through a framework fragment (HostFragment) that hands each lifecycle call on to it.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    HostFragment host = new HostFragment(this);

    /** The support fragment held by a framework fragment, or null. */
    static Fragment of(android.app.Fragment fragment) {
        return fragment instanceof HostFragment ? ((HostFragment) fragment).fragment : null;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public Context getContext() {
        return host.getContext();
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public void setRetainInstance(boolean retain) {
        host.setRetainInstance(retain);
    }

    public final FragmentManager getChildFragmentManager() {
        // Each call wraps the host's child manager in a new FragmentManager, unlike the support
        // library, which returns the same manager object each time.
        return new FragmentManager(host.getChildFragmentManager());
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        host.startActivityForResult(intent, requestCode, options);
    }

    /**
     * These lifecycle methods do nothing and nothing checks that an override calls super, unlike
     * the support library, which throws SuperNotCalledException when an override of such a
     * callback skips it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The framework fragment that the framework FragmentManager adds, shows and restores. A framework DialogFragment,
     * so a support DialogFragment shows in a dialog; any other fragment shows in its container.
     */
    public static class HostFragment extends android.app.DialogFragment {
        private static final String CLASS = "android.support.v4.app.Fragment.class";
        Fragment fragment;

        public HostFragment() {
            // Made by the framework when it restores a fragment that was not retained: onCreate makes the support
            // fragment again.
        }

        HostFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(savedInstanceState.getString(CLASS)).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                fragment.host = this;
            }
            super.onCreate(savedInstanceState);
            setShowsDialog(getShowsDialog() && fragment instanceof DialogFragment);
            fragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            fragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(CLASS, fragment.getClass().getName());
            fragment.onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            fragment.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            fragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            fragment.onDestroy();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            fragment.onLowMemory();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            fragment.onConfigurationChanged(newConfig);
        }
    }
}
