// Stand-in for Google Play Services' com.google.android.gms.common.api.Api (not served): names an API a client is
// built with; LocationServices.API is the only one.
package com.google.android.gms.common.api;

public final class Api {
}
