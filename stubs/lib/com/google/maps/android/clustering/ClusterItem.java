// Stand-in for the Google Maps Android utility library (clustering): the maps it works with need
// the Play services app on a device, which Robolectric lacks. Written from the app's calls only.
// A Java interface, so Kotlin code reads getPosition() of an item as `item.position`.
package com.google.maps.android.clustering;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/** Something ClusterManager can place on the map. */
public interface ClusterItem {
    @NonNull
    LatLng getPosition();

    @Nullable
    String getTitle();

    @Nullable
    String getSnippet();
}
