// Stand-in for Google Maps' MapFragment: the app only declares a field of this type and never
// uses it, so it is a plain framework Fragment.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
