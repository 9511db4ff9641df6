/*
 * Shows the details of one store, chosen by the "position" argument from the shared
 * Costanti.structLustStores list: name, address, phone, opening hours and a map centred on its
 * pin. Tapping the phone opens the dialer. Tapping the route icon opens Google Maps directions,
 * with the latest GPS fix as the start when one is known. GPS updates are registered only in
 * onCreateView and only with fine-location permission; they write the shared location field and
 * are removed on pause, stop and destroy. Map setup runs in onPostExecute of an AsyncTask with an
 * empty background step, so it happens on the main thread after the view is returned.
 */
package it.wiz.camst.app.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

/**
 * Acts as its own LocationListener for the GPS updates and as the OnMapsSdkInitializedCallback
 * passed to MapsInitializer.
 */
public class Camst_Fragment_DettaglioLocale extends Fragment implements LocationListener, OnMapsSdkInitializedCallback {

    /**
     * Most recent GPS fix, used by the route listener as the start point; it stays null without
     * permission and until a fix is known.
     */
    Location location;
    LocationManager locationManager;
    View view;

    MapView mMapView;
    /**
     * Set only after mMapView.onCreate has run, so onDestroyView forwards onDestroy only to a map
     * that was created.
     */
    boolean mapCreated;

    /**
     * Id of the store to show, or "-1" when the argument is absent; it is also appended after '|'
     * in the marker snippet.
     */
    String idLocale;

    android.os.Bundle savedInstanceState;

    TextView NomeLocale;
    TextView Telefono;
    TextView Indirizzo;
    TextView Orari;

    ImageView img_Percorso;

    /**
     * Cleared each time the map becomes ready.
     */
    ArrayList<MarkerOptions> Markers = new ArrayList<MarkerOptions>();

    // Google Map
    GoogleMap googleMap;
    CameraUpdate cu;

    /**
     * The store being shown, found by findLocale; while it is null no view is built.
     */
    Locali_Item locale = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = Engine.getLayoutInflater().inflate(R.layout.layout_fragment_dettagliolocale, null);

        if (MethodsForVersion.isTavolamica()) {
            ((Camst_Activity_Main) getActivity()).SetTextTitle("TAVOLAMICA");
        } else {
            ((Camst_Activity_Main) getActivity()).SetTextTitle("");
        }

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Dettaglio_Locale");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(),
                this.getClass().getSimpleName());

        mMapView = (MapView) view.findViewById(R.id.mapView);

        // getArguments() must be non-null, so this fragment must be created with an arguments
        // Bundle.
        idLocale = getArguments().getString("position", "-1");

        Indirizzo = view.findViewById(R.id.indirizzo);
        Telefono = view.findViewById(R.id.telefono);
        Orari = view.findViewById(R.id.orari);
        NomeLocale = view.findViewById(R.id.textView27);
        img_Percorso = view.findViewById(R.id.img_percorso);
        // The tint is a colour string from parametric data; Color.parseColor throws
        // IllegalArgumentException if it cannot be parsed.
        img_Percorso.setColorFilter(Color.parseColor(Costanti.DatiParametrici.getParam_DettaglioCliente().getColore2()));

        // The Tavolamica branch below overrides this colour, so it must come after this line.
        Telefono.setTextColor(MethodsForVersion.getColore2());

        if (idLocale == "-1") {
            return null;
        }

        // A store id not in the list yields a null view, so no listeners, texts or map are set up.
        locale = findLocale(idLocale);
        if (locale == null) {
            return null;
        }

        // With the location permission, the last fix and its updates become the route's start.
        if (ContextCompat.checkSelfPermission(Engine.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Updates arrive at most every 2000 ms and only after 10 m of movement; the last known
            // fix may be null, and the route then has no start.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        Telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                callIntent.setData(Uri.parse("tel:" + locale.getPhone()));
                startActivity(callIntent);
            }
        });

        // Formats as "address, city (state) - postcode", the same text used later in the marker
        // snippet.
        Indirizzo.setText(locale.getAddress() + ", " + locale.getCity() + " (" + locale.getState() + ") - " + locale.getPostCode());
        Telefono.setText("tel. " + locale.getPhone());
        Orari.setText(locale.getOpening());
        NomeLocale.setText(locale.getTitle());


        // Runs after onCreateView has returned the view, so the map is created once the fragment's
        // view exists.
        new StartAllAsynck().execute();


        if (MethodsForVersion.isTavolamica()) {
            NomeLocale.setTextColor(getActivity().getResources().getColor(R.color.clr_white));
            NomeLocale.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_marrone));
            Telefono.setTextColor(MethodsForVersion.getArancioScuro());
        }


        img_Percorso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates are needed; if either is null the tap does nothing. With
                // coordinates "44.5" and "11.3" and a fix at 44.4, 11.2 the URL ends
                // "daddr=44.5,11.3&saddr=44.4,11.2"; without a fix the saddr part is left off.
                if (locale.getLatitudine() != null) {
                    if (locale.getLongitudine() != null) {
                        String url;
                        if (location != null) {
                            url = "http://maps.google.com/maps?daddr=" + locale.getLatitudine() + "," + locale.getLongitudine() + "&saddr=" + location.getLatitude() + "," + location.getLongitude();
                        } else {
                            url = "http://maps.google.com/maps?daddr=" + locale.getLatitudine() + "," + locale.getLongitudine();
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Limiting the intent to the Google Maps app makes startActivity throw
                        // ActivityNotFoundException when that app is not installed.
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                    }
                }
            }
        });

        return view;
    }


    /**
     * doInBackground does nothing; the task is used only to run onPostExecute later on the main
     * thread.
     */
    class StartAllAsynck extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // The MapView lifecycle is forwarded by hand: onCreate, then onResume, then
            // getMapAsync.
            mMapView.onCreate(savedInstanceState);
            mapCreated = true;

            try {
                // Asks for the latest renderer; a failure is only printed and map setup continues.
                MapsInitializer.initialize(getActivity().getApplicationContext(), MapsInitializer.Renderer.LATEST, Camst_Fragment_DettaglioLocale.this::onMapsSdkInitialized);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMapView.onResume();

            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {

                    googleMap = mMap;

                    // reset markers
                    googleMap.clear();
                    ArrayList<Marker> markers = new ArrayList<Marker>();

                    // When no stores are loaded the map is left empty and the camera is not moved.
                    if (Costanti.structLustStores == null || Costanti.structLustStores.isEmpty()) {
                        return;
                    }

                    for (Marker item : markers) {
                        item.remove();
                    }

                    // A single MarkerOptions is filled in one branch below and added once.
                    MarkerOptions markerOptions = new MarkerOptions();
                    Markers.clear();

                    LatLng mapPosition;

                    Locali_Item localeMappa = locale;

                    if (localeMappa != null) {
                        if (localeMappa.getLongitudine() != null) {
                            if (localeMappa.getLatitudine() != null) {
                                // Coordinates are stored as strings; a non-numeric value makes
                                // parseDouble throw NumberFormatException.
                                mapPosition = new LatLng(Double.parseDouble(localeMappa.getLatitudine()), Double.parseDouble(localeMappa.getLongitudine()));

                                if (MethodsForVersion.isTavolamica()) {
                                    // The Tavolamica build uses its own pin bitmap; both pins are
                                    // recoloured by changeBitmapColor, and the snippet carries the
                                    // address plus "|" and the store id.
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map_tavola))))
                                            .position(mapPosition)
                                            .title(localeMappa.getTitle())
                                            .snippet(localeMappa.getAddress() + ", " + localeMappa.getCity() + " (" + localeMappa.getState() + ") - " + localeMappa.getPostCode() + "|" + idLocale);
                                } else {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map))))
                                            .position(mapPosition)
                                            .title(localeMappa.getTitle())
                                            .snippet(localeMappa.getAddress() + ", " + localeMappa.getCity() + " (" + localeMappa.getState() + ") - " + localeMappa.getPostCode() + "|" + idLocale);
                                }

                                googleMap.addMarker(markerOptions);
                            } else {
                                // A missing latitude places the marker at 0,0, and the camera then
                                // moves there.
                                mapPosition = new LatLng(0.0, 0.0);

                                if (MethodsForVersion.isTavolamica()) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map_tavola))))
                                            .position(mapPosition)
                                            .title(localeMappa.getTitle())
                                            .snippet(localeMappa.getAddress() + ", " + localeMappa.getCity() + " (" + localeMappa.getState() + ") - " + localeMappa.getPostCode() + "|" + idLocale);
                                } else {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map))))
                                            .position(mapPosition)
                                            .title(localeMappa.getTitle())
                                            .snippet(localeMappa.getAddress() + ", " + localeMappa.getCity() + " (" + localeMappa.getState() + ") - " + localeMappa.getPostCode() + "|" + idLocale);
                                }

                                googleMap.addMarker(markerOptions);
                            }
                        } else {
                            // A missing longitude also falls back to 0,0.
                            mapPosition = new LatLng(0.0, 0.0);

                            if (MethodsForVersion.isTavolamica()) {
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map_tavola))))
                                        .position(mapPosition)
                                        .title(localeMappa.getTitle())
                                        .snippet(localeMappa.getAddress() + ", " + localeMappa.getCity() + " (" + localeMappa.getState() + ") - " + localeMappa.getPostCode() + "|" + idLocale);
                            } else {
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MethodsForVersion.changeBitmapColor(BitmapFactory.decodeResource(Engine.getContext().getResources(), R.mipmap.pin_map))))
                                        .position(mapPosition)
                                        .title(localeMappa.getTitle())
                                        .snippet(localeMappa.getAddress() + ", " + localeMappa.getCity() + " (" + localeMappa.getState() + ") - " + localeMappa.getPostCode() + "|" + idLocale);
                            }

                            googleMap.addMarker(markerOptions);
                        }

                        // Zoom 18 shows the pin at street level, whichever position was chosen
                        // above.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapPosition, 18.0f));
                    }
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * locationManager is null when permission was missing at view creation; updates are not
     * registered again on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Unregisters again at stop, guarded the same way as in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Last unregistration point, reached when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with the view it belongs to, once its onCreate has run.
        if (mapCreated)
            mMapView.onDestroy();
    }

    /**
     * Keeps the newest non-null fix so the next route tap uses it as the start.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        this.location = location;
    }

    /**
     * Provider state changes are ignored; only onLocationChanged has an effect.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Linear scan returning the first store whose id equals the given string, or null.
     * structLustStores must be non-null here, as must each item's id.
     */
    public Locali_Item findLocale(String id) {
        for (Locali_Item item : Costanti.structLustStores) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only logs which renderer the Maps SDK picked; it has no effect on the map.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("Maps", "Latest");
                break;
            case LEGACY:
                Log.d("Maps", "Legacy");
                break;
        }
    }
}
