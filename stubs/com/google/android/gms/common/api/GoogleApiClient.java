// Stand-in for Play services' API client (not rebuilt).
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
