/*
 * Picks the server base URL and two per-request timeouts for the app's API calls, each derived
 * from values in the "SENSOR_TRANSPORT_SP" shared preferences. All three static methods read the
 * same country string. That string counts only when the "country_stored" flag is set; otherwise it
 * falls back to "Other". The URL method first honours a base URL held in STSettingInfo, then
 * chooses a host by the STSystemUtils.isDMO check. The two timeout methods choose a value by
 * country and then by HTTP method name. No state is kept between calls, so a change to the stored
 * country shows on the very next call.
 */
package com.fenvitix.sensor.network;

import android.content.Context;

import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;

public class STApi {

    /**
     * Returns the base URL for API requests. Example: with no stored override, country "India" and
     * isDMO false, the first switch supplies the host; with isDMO true, the second switch supplies
     * it.
     */
    public static String getSensorAppApiBaseUrl(Context context){

        // A base URL stored in the preferences (how a start or a test points the app at a server
        // of its own) comes before the hosts chosen below.
        String storedBaseUrl = STSettingInfo.getApiBaseUrl(context);
        // An empty stored value is treated like a missing one, so setting it to "" brings back the
        // hosts chosen below.
        if (storedBaseUrl != null && !storedBaseUrl.equals("")) {
            return storedBaseUrl;
        }

        String baseUrl = "";
        // Used when no country was stored, which sends each switch to its default case.
        String country = "Other";

        // The flag decides whether the stored country string replaces "Other"; with the flag false
        // the stored string is not read at all.
        if(STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "country_stored")) {
            country = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "country");
        }

        // Within each switch every country case yields the same host, so only the isDMO result
        // changes which host is returned.
        if(!STSystemUtils.isDMO(context)){
            switch(country) {
                case "China":
                    baseUrl = "https://app.fleet-portal.example";
                    break;
                case "US":
                    baseUrl = "https://app.fleet-portal.example";
                    break;
                case "India":
                    baseUrl = "https://app.fleet-portal.example";
                    break;
                case "Indonesia":
                    baseUrl = "https://app.fleet-portal.example";
                    break;
                default:
                    baseUrl = "https://app.fleet-portal.example";
                    break;
            }
        } else {
            switch(country) {
                case "China":
                    baseUrl = "https://node.fleet-portal.example";
                    break;
                case "US":
                    baseUrl = "https://node.fleet-portal.example";
                    break;
                case "India":
                    baseUrl = "https://node.fleet-portal.example";
                    break;
                case "Indonesia":
                    baseUrl = "https://node.fleet-portal.example";
                    break;
                default:
                    baseUrl = "https://node.fleet-portal.example";
                    break;
            }
        }

        return baseUrl;

    }

    /**
     * Returns the connection timeout for one request, chosen first by stored country and then by
     * the exact method string. Example: "US" with "GET" gives 3000, "US" with "DELETE" falls to
     * the inner default of 5000, and an unstored country gives 10000 for any method.
     */
    public static int getApiConTimeout(Context context, String requestMethod){
        // This starting 20000 is always overwritten, because every branch of the outer switch,
        // defaults included, assigns timeout.
        int timeout = 20*1000;

        String country = "Other";

        if(STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "country_stored")) {
            country = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "country");
        }

        // For the five named countries requestMethod is switched on, so it must be non-null there;
        // the default branch never reads it. Matching is case-sensitive, so "get" takes the inner
        // default rather than the "GET" case.
        switch(country) {
            case "China":
                switch (requestMethod) {
                    case "GET":
                        timeout = 20*1000;
                        break;
                    case "POST":
                        timeout = 20*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 20*1000;
                        break;
                }
            break;
            case "US":
                switch (requestMethod) {
                    case "GET":
                        timeout = 3*1000;
                        break;
                    case "POST":
                        timeout = 5*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 5*1000;
                        break;
                }
                break;
            case "India":
                switch (requestMethod) {
                    case "GET":
                        timeout = 3*1000;
                        break;
                    case "POST":
                        timeout = 5*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 5*1000;
                        break;
                }
                break;
            case "Indonesia":
                switch (requestMethod) {
                    case "GET":
                        timeout = 3*1000;
                        break;
                    case "POST":
                        timeout = 5*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 5*1000;
                        break;
                }
                break;
            case "Pakistan":
                switch (requestMethod) {
                    case "GET":
                        timeout = 20*1000;
                        break;
                    case "POST":
                        timeout = 20*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 20*1000;
                        break;
                }
                break;
            default:
                // Any unlisted country, including the "Other" fallback, gets 10000 whatever the
                // method, twice the 5000 that getApiSocTimeout uses for the same case.
                timeout = 10*1000;
                break;
        }

        return timeout;
    }

    /**
     * Returns the second timeout through the same country-then-method lookup as getApiConTimeout.
     * For US, India and Indonesia, GET gives 5000 here against 3000 there; the default for an
     * unlisted country is 5000 against 10000. Every other pair matches, with PUT at 30000 wherever
     * a country is named.
     */
    public static int getApiSocTimeout(Context context, String requestMethod){
        int timeout = 5*1000;

        String country = "Other";

        if(STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "country_stored")) {
            country = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "country");
        }

        switch(country) {
            case "China":
                switch (requestMethod) {
                    case "GET":
                        timeout = 20*1000;
                        break;
                    case "POST":
                        timeout = 20*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 20*1000;
                        break;
                }
                break;
            case "US":
                switch (requestMethod) {
                    case "GET":
                        timeout = 5*1000;
                        break;
                    case "POST":
                        timeout = 5*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 5*1000;
                        break;
                }
                break;
            case "India":
                switch (requestMethod) {
                    case "GET":
                        timeout = 5*1000;
                        break;
                    case "POST":
                        timeout = 5*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 5*1000;
                        break;
                }
                break;
            case "Indonesia":
                switch (requestMethod) {
                    case "GET":
                        timeout = 5*1000;
                        break;
                    case "POST":
                        timeout = 5*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 5*1000;
                        break;
                }
                break;
            case "Pakistan":
                switch (requestMethod) {
                    case "GET":
                        timeout = 20*1000;
                        break;
                    case "POST":
                        timeout = 20*1000;
                        break;
                    case "PUT":
                        timeout = 30*1000;
                        break;
                    default:
                        timeout = 20*1000;
                        break;
                }
                break;
            default:
                // An unlisted country gets 5000 for any method, the same as the starting value.
                timeout = 5*1000;
                break;
        }

        return timeout;
    }

}
