// Stand-in for Google Play Services' com.google.android.gms.maps.SupportMapFragment (not served): a support fragment
// that would hold a map; the project only looks it up.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
