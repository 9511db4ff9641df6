/*
 * Shows the stores held in Costanti.structLustStores in two ways: as a list with each store's
 * distance from the device, sorted by Locali_Item's own ordering, and as map markers whose info
 * windows open the store detail screen. onCreateView sets up the list and registers for GPS fixes
 * when fine location is granted. When stores exist, it also fills listaPV and starts
 * StartAllAsynck, whose onPostExecute attaches the adapter and builds the map. Each later fix from
 * onLocationChanged recomputes distances and swaps in a new adapter. The pause, stop and destroy
 * callbacks unregister the listener, and onDestroyView tears the map down only if it was created.
 */
package it.wiz.camst.app.Fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.Recycle_Locali_Adapter;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;
import java.util.Collections;

public class Camst_Fragment_Locali extends Fragment implements LocationListener, OnMapsSdkInitializedCallback {
    RecyclerView.Adapter RecycleAdapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    View view;
    /**
     * Options of the markers added in the last onMapReady, one per non-null store. They are used
     * only to frame the camera.
     */
    ArrayList<MarkerOptions> Markers = new ArrayList<>();
    /**
     * Holds the same Locali_Item objects as Costanti.structLustStores, with distances set and then
     * sorted. PopulateListaPV rebuilds it in place, and each new adapter is given it.
     */
    ArrayList<Locali_Item> listaPV = new ArrayList<>();
    LocationManager locationManager;
    /**
     * Latest fix, either from getLastKnownLocation at creation or from onLocationChanged. While it
     * is null, every store's distance is 0.
     */
    Location location;
    Bundle savedInstanceState;
    CameraUpdate cu;
    MapView mMapView;
    boolean mapCreated;
    GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_fragment_locali, null);
        ( (Camst_Activity_Main) getActivity() ).SetTextTitle(getString(R.string.title_mappa));
        ( (Camst_Activity_Main) getActivity() ).StartFirebaseLog("","Locali");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(
                getActivity(),
                this.getClass().getSimpleName(),
                this.getClass().getSimpleName());
        recyclerView = view.findViewById(R.id.rl_recicle);

        mMapView = view.findViewById(R.id.mapView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Updates and the last known fix are requested only when fine location is granted.
        // Otherwise locationManager and location both stay null and every distance is 0.
        if (ContextCompat.checkSelfPermission(Engine.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Fixes arrive at most every 2000 ms, and only after a move of 10 m or more. Until
            // then the first distances come from the last known GPS fix, which may be null.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // With no stores, nothing is listed and the map is never created, so mapCreated stays
        // false.
        if (Costanti.structLustStores != null && !Costanti.structLustStores.isEmpty()) {
            PopulateListaPV(Costanti.structLustStores);
            // doInBackground does nothing, so the task only moves the adapter and map setup into
            // onPostExecute on the main thread, after onCreateView has returned.
            new StartAllAsynck().execute();
        }

        return view;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Recomputes distances from the new fix and swaps in a fresh adapter. Without a store list
        // there is nothing to recompute.
        if (location == null || Costanti.structLustStores == null) return;
        this.location = location;

        PopulateListaPV(Costanti.structLustStores);
        RecycleAdapter = new Recycle_Locali_Adapter(listaPV, getActivity(), getFragmentManager(), location);
        recyclerView.setAdapter(RecycleAdapter);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Each item gets its straight-line distance in meters from location, and the list is then
     * sorted with Collections.sort, which relies on Locali_Item's compareTo. The items are the
     * same objects as in the source list, so their distance fields change there too.
     */
    public void PopulateListaPV(ArrayList<Locali_Item> structLustStores) {
        listaPV.clear();
        Locali_Item locale;
        for (int i = 0; i < structLustStores.size(); i++) {
            locale = structLustStores.get(i);
            // A store without either coordinate gets distance 0, as with no fix.
            if (this.location != null && !TextUtils.isEmpty(locale.getLatitudine()) && !TextUtils.isEmpty(locale.getLongitudine())) {
                Location loc = new Location(locale.getTitle());
                // Double.parseDouble throws NumberFormatException if a coordinate string is not a
                // number.
                loc.setLatitude(Double.parseDouble(locale.getLatitudine()));
                loc.setLongitude(Double.parseDouble(locale.getLongitudine()));
                // distanceTo returns meters as a float. For example, two points 0.01 degrees of
                // latitude apart give roughly 1110 m.
                locale.setDistance(loc.distanceTo(this.location));
            } else {
                locale.setDistance(0);
            }
            listaPV.add(locale);
        }
        Collections.sort(listaPV);
    }

    @Override
    public void onPause() {
        super.onPause();
        // locationManager is non-null only when the permission was granted in onCreateView, which
        // is the only place updates are registered.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (locationManager != null)
            locationManager.removeUpdates(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with the view it belongs to, once its onCreate has run.
        if (mapCreated)
            mMapView.onDestroy();
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Called back from MapsInitializer.initialize in onPostExecute with the renderer in use.
        // It only logs which one.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }


    /**
     * Does no background work, so every field it reads or writes is touched on the main thread in
     * onPostExecute.
     */
    class StartAllAsynck extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //recycleView
            RecycleAdapter = new Recycle_Locali_Adapter(listaPV, getActivity(), getFragmentManager(), location);
            recyclerView.setAdapter(RecycleAdapter);
            //mappa
            mMapView.onCreate(savedInstanceState);
            mapCreated = true;
            try {
                // A failure of the renderer request is printed, and the map setup carries on.
                MapsInitializer.initialize(getActivity().getApplicationContext(), MapsInitializer.Renderer.LATEST, Camst_Fragment_Locali.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMapView.onResume();

            // onMapReady runs later on the main thread, once the map object exists. Markers, click
            // handling and the camera are all set there.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    googleMap = mMap;
                    // Removes anything already drawn on the map before the markers are added
                    // again.
                    googleMap.clear();
                    ArrayList<Marker> lst = new ArrayList<>();
                    if (Costanti.structLustStores == null || Costanti.structLustStores.isEmpty()) {
                        return;
                    }
                    for (Marker m : (lst)) {
                        m.remove();
                    }
                    Markers.clear();

                    // Loops over structLustStores rather than the sorted listaPV, so i is the
                    // store's index there; the snippet carries that index.
                    for (int i = 0; i < Costanti.structLustStores.size(); i++) {
                        Locali_Item locale = Costanti.structLustStores.get(i);
                        MarkerOptions markerOptions = new MarkerOptions();
                        Marker m = null;

                        if (locale == null) continue;

                        // A store missing either coordinate still gets a marker, placed at
                        // latitude 0, longitude 0, and an entry in Markers.
                        if (TextUtils.isEmpty(locale.getLongitudine())) {
                            // The icon is pin_map_tavola when isTavolamica is true, otherwise
                            // pin_map. In both cases it passes through changeBitmapColor.
                            if(MethodsForVersion.isTavolamica()){
                                markerOptions
                                        .icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map_tavola))))
                                        .position(new LatLng(0, 0))
                                        .title(locale.getTitle())
                                        .snippet(locale.getAddress() + ", " + locale.getCity() + " (" + locale.getState() + ") - " + locale.getPostCode()+"|"+i);
                            }else {
                                markerOptions
                                        .icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map))))
                                        .position(new LatLng(0, 0))
                                        .title(locale.getTitle())
                                        .snippet(locale.getAddress() + ", " + locale.getCity() + " (" + locale.getState() + ") - " + locale.getPostCode()+"|"+i);
                            }
                            m = googleMap.addMarker(markerOptions);

                        } else if (TextUtils.isEmpty(locale.getLatitudine())) {
                            if(MethodsForVersion.isTavolamica()){
                                markerOptions
                                        .icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map_tavola))))
                                        .position(new LatLng(0, 0))
                                        .title(locale.getTitle())
                                        .snippet(locale.getAddress() + ", " + locale.getCity() + " (" + locale.getState() + ") - " + locale.getPostCode()+"|"+i);
                            }else {
                                markerOptions
                                        .icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map))))
                                        .position(new LatLng(0, 0))
                                        .title(locale.getTitle())
                                        .snippet(locale.getAddress() + ", " + locale.getCity() + " (" + locale.getState() + ") - " + locale.getPostCode()+"|"+i);
                            }
                            m = googleMap.addMarker(markerOptions);
                        } else {
                            if(MethodsForVersion.isTavolamica()){
                                markerOptions
                                        .icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map_tavola))))
                                        .position(new LatLng(Double.parseDouble(locale.getLatitudine()), Double.parseDouble(locale.getLongitudine())))
                                        .title(locale.getTitle())
                                        .snippet(locale.getAddress() + ", " + locale.getCity() + " (" + locale.getState() + ") - " + locale.getPostCode()+"|"+i);
                            }else {
                                markerOptions
                                        .icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map))))
                                        .position(new LatLng(Double.parseDouble(locale.getLatitudine()), Double.parseDouble(locale.getLongitudine())))
                                        .title(locale.getTitle())
                                        .snippet(locale.getAddress() + ", " + locale.getCity() + " (" + locale.getState() + ") - " + locale.getPostCode()+"|"+i);
                            }
                            m = googleMap.addMarker(markerOptions);
                        }
                        Markers.add(markerOptions);
                        lst.add(m);
                    }
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // the snippet ends with "|index" into structLustStores
                            Locali_Item l = Costanti.structLustStores.get(Integer.valueOf(marker.getSnippet().split("\\|")[1]));
                            Fragment fragment = new Camst_Fragment_DettaglioLocale();
                            Bundle bundle = new Bundle();
                            // Example: a snippet ending in "(PR) - 40100|3" splits on "|" to give
                            // "3", so store 3's id is passed under the key "position". The detail
                            // screen replaces frameContent, and Back returns here.
                            bundle.putString("position", l.getId());
                            fragment.setArguments(bundle);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.replace(R.id.frameContent, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Returning false keeps the map's default behaviour: centering on the
                            // marker and opening its info window.
                            return false;
                        }
                    });
                    // A single marker gets a fixed zoom of 8 on its position, because a bounds box
                    // around one point has no extent.
                    if (Markers.size() == 1)
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Markers.get(0).getPosition().latitude, Markers.get(0).getPosition().longitude), 8));
                    else {
                        // Otherwise the camera frames every marker position, including any placed
                        // at 0,0, with 100 px of padding.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (MarkerOptions marker : Markers) {
                            builder.include(marker.getPosition());
                        }
                        LatLngBounds bounds = builder.build();
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                        googleMap.animateCamera(cu);
                    }
                }
            });


        }
    }


}
