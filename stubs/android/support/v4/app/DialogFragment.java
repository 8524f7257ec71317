// Stand-in for the Android support library's android.support.v4.app.DialogFragment (not served): a support fragment
// whose framework host, a framework DialogFragment, shows its view in a dialog.
package android.support.v4.app;

public class DialogFragment extends Fragment {

    public int show(FragmentTransaction transaction, String tag) {
        return host.show(transaction.transaction, tag);
    }
}
