/*
 * Opens the line detail page as a web page. A builder collects query values into a map, build adds
 * fixed device and channel entries, and openLineDetail turns the map into a query string and
 * launches the web fragment with it.
 */
package com.didi.bus.page.linedetail;

import com.didi.bus.PageNavigator;
import com.didi.bus.frame.web.DGPWebFragment;
import com.didi.bus.model.LatLng;
import com.didi.sdk.net.UrlUtils;
import com.didi.sdk.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class LineDetailLauncher {


    /**
     * 打开线路详情页面
     *
     * @param params 参数
     */
    public static void openLineDetail(PageNavigator navigator, LineDetailParams params) {
        String queryString = UrlUtils.buildQuery(params.params);
        DGPWebFragment.PageConfigModel config = new DGPWebFragment.PageConfigModel();
        // The query goes after '#', so it lands in the URL fragment for the page's own script and
        // is not sent in the request to the server.
        config.url = "https://bus.example/realtime#" + queryString;
        config.title = "线路详情";
        config.showCloseBtn = false;
        config.subPageName = "DDGJLineDetail";
        DGPWebFragment.launch(navigator, config);
    }

    public static class LineDetailParams {
        public Map<String, Object> params;

        /**
         * Private, so instances come only from the builder's build method.
         */
        private LineDetailParams() {

        }

        public static class LineDetailParamsBuilder {

            Map<String, Object> params = new HashMap<>();


            public LineDetailParamsBuilder withLineId(String lineId) {
                params.put("line_id", lineId);
                return this;
            }

            public LineDetailParamsBuilder withLocation(LatLng latLng) {
                params.put("lat", latLng.latitude);
                params.put("lng", latLng.longitude);
                return this;
            }

            public LineDetailParamsBuilder withCity(int cityId) {
                params.put("city", cityId);
                return this;
            }

            public LineDetailParamsBuilder withFid(String fid) {
                params.put("fid", fid);
                return this;
            }

            public LineDetailParams build() {
                // These puts come after the with methods, so they overwrite any same-named keys
                // set earlier; the builder's own map is handed over without copying, so building
                // twice yields objects sharing one map.
                params.put("maptype", "soso");
                params.put("deviceid", SystemUtil.getIMEI());
                params.put("datatype", "103");
                params.put("channel", SystemUtil.getChannelId());
                params.put("num", "1");
                params.put("source", "");
                LineDetailParams lineDetailParams = new LineDetailParams();
                lineDetailParams.params = params;
                return lineDetailParams;
            }
        }
    }
}
