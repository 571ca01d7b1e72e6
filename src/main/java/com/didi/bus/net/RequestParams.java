/*
 * Builds the shared parameter map sent with most transit requests. Each Builder setter puts one
 * key into a single HashMap and returns the builder for chaining. The with methods fetch a value
 * from the device, the app or the last location and pass it to the matching setter. buildParams
 * chains them in a fixed order and returns the map itself. Key names come from the static fields
 * at the end.
 */
package com.didi.bus.net;

import com.didi.bus.DDGJApplication;
import com.didi.bus.common.location.LocationHelper;
import com.didi.bus.model.LatLng;
import com.didi.sdk.util.SystemUtil;

import java.util.HashMap;

public class RequestParams {
    public RequestParams() {
    }

    public static class Builder {
        /**
         * Repeated puts of one key replace the earlier value, so in a chain the last setter for a
         * key wins.
         */
        private HashMap<String, String> params;

        public Builder() {
            this.params = new HashMap<>();
        }

        public Builder setClientType(String clientType) {
            // Stored under the literal key d rather than one of the key fields below.
            this.params.put("d", clientType);
            return this;
        }

        public Builder setDefaultClientType() {
            return setClientType("2");
        }

        Builder setImei(String imei) {
            this.params.put(RequestParams.imeiKey, imei);
            return this;
        }

        Builder withImei() {
            return setImei(SystemUtil.getIMEI());
        }

        public Builder setOs(String os) {
            this.params.put(RequestParams.osKey, os);
            return this;
        }

        public Builder withOsVersion() {
            return setOs(SystemUtil.getVersion());
        }

        Builder setClientVersion(String clientVersion) {
            this.params.put(RequestParams.clientVerKey, clientVersion);
            return this;
        }

        Builder withClientVersion() {
            return setClientVersion(SystemUtil.getVersionName(DDGJApplication.getInstance()));
        }

        Builder setLatLng(String lat, String lng) {
            this.params.put(RequestParams.latKey, lat);
            this.params.put(RequestParams.lngKey, lng);
            return this;
        }

        Builder withLocation() {
            LatLng lastLatLng = LocationHelper.getLastLocation();
            // Leaves out lat and lng when there is no last location or either coordinate is
            // exactly 0; for example, (39.9, 0.0) adds neither key.
            return (lastLatLng == null || !lastLatLng.isValid()) ? this : setLatLng(lastLatLng.toLatitudeString(), lastLatLng.toLongitudeString());
        }

        Builder setDataType(String dataType) {
            this.params.put(RequestParams.dataTypeKey, dataType);
            return this;
        }

        Builder withDataType() {
            return setDataType("103");
        }

        public Builder setModel(String model) {
            this.params.put(RequestParams.modelKey, model);
            return this;
        }

        public Builder withModel() {
            return setModel(SystemUtil.getModel());
        }

        Builder setNetworkType(String networkType) {
            this.params.put(RequestParams.networkTypeKey, networkType);
            return this;
        }

        Builder withNetworkType() {
            return setNetworkType(SystemUtil.getNetworkType());
        }

        Builder withChannelId() {
            this.params.put(RequestParams.channelIdKey, SystemUtil.getChannelId());
            return this;
        }

        /**
         * Returns the builder's own map, not a copy.
         */
        HashMap<String, String> getParams() {
            return this.params;
        }
    }

    public static HashMap<String, String> buildParams() {
        // A fresh Builder per call gives each request its own map, which is why callers such as
        // BusApiClient can add keys to the result.
        Builder builder = new Builder();
        builder.withDataType().setDefaultClientType().withLocation().withImei().withNetworkType().withOsVersion().withClientVersion().withModel().withChannelId();
        return builder.getParams();
    }

    static String dataTypeKey = "datatype";
    static String channelIdKey = "channelid";
    static String latKey = "lat";
    static String lngKey = "lng";
    static String imeiKey = "imei";
    static String osKey = "os";
    static String modelKey = "model";
    static String clientVerKey = "client_ver";
    static String networkTypeKey = "networktype";
}
