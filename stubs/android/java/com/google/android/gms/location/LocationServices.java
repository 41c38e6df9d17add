/*
 * Stand-in for Google Play services' LocationServices (device services). The fused provider hands on
 * to the platform's LocationManager: the last known location of its providers, and the settings check
 * answers SUCCESS when a provider is on, else RESOLUTION_REQUIRED.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api API = new Api();

    public interface FusedLocationProviderApi {
        Location getLastLocation(GoogleApiClient client);
    }

    public interface SettingsApi {
        PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
    }

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        // Finds the newest last-known fix of the platform's providers and never checks that the
        // client is connected, unlike Play services, which throws IllegalStateException for a
        // client that is not yet connected.
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = gerenciador(client);
            Location melhor = null;
            for (String provedor : manager.getAllProviders()) {
                try {
                    Location local = manager.getLastKnownLocation(provedor);
                    if (local != null && (melhor == null || local.getTime() > melhor.getTime())) {
                        melhor = local;
                    }
                } catch (SecurityException semPermissao) {
                    // a provider this app may not read
                }
            }
            return melhor;
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        // The request is ignored: any enabled provider other than the passive one gives SUCCESS.
        // Play services judges the device settings against the priorities of the request's
        // location requests.
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = gerenciador(client);
            boolean ligado = false;
            for (String provedor : manager.getAllProviders()) {
                ligado |= !LocationManager.PASSIVE_PROVIDER.equals(provedor) && manager.isProviderEnabled(provedor);
            }
            int codigo = ligado ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(codigo)));
        }
    };

    private static LocationManager gerenciador(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private LocationServices() {
    }
}
