// Stand-in for the Android support library's android.support.v4.app.FragmentActivity (not served): a framework
// activity whose support fragment manager hands on to its framework fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call; the library returns one manager.
        return new FragmentManager(getFragmentManager());
    }
}
