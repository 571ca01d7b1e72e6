// Stand-in for the onehybrid hybrid WebView container (outside SDK): a real WebView with per-view
// JS modules and a JS bridge. Protocol: the page calls
//   window.Fusion.invoke(moduleName, methodName, argsJsonArray)
// moduleName as registered with com.didi.onehybrid.FusionEngine.export, methodName as in
// @JsMethod(...). A parameter of type com.didi.onehybrid.jsbridge.CallbackFunction takes a callback
// id from the array; its call(args) runs window.onFusionCallback(id, argsArray) in the page.
package com.didi.onehybrid.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.BusinessAgent;
import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FusionWebView extends WebView implements HybridContainer {
    public static final String BRIDGE_NAME = "Fusion";
    private static final String TAG = "FusionWebView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, BaseHybridModule> modules = new HashMap<>();
    private UpdateUIHandler updateUIHandler;

    public FusionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        BusinessAgent agent = FusionEngine.getAgent();
        if (agent != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + agent.getUserAgentSuffix());
        }
        setWebViewClient(new FusionWebViewClient(this));
        setWebChromeClient(new FusionWebChromeClient(this));
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    public void setUpdateUIHandler(UpdateUIHandler handler) {
        this.updateUIHandler = handler;
    }

    /** This view's instance of the module, created on first use. */
    public BaseHybridModule getModule(Class<? extends BaseHybridModule> cls) {
        BaseHybridModule module = modules.get(cls);
        if (module == null) {
            try {
                module = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create module " + cls.getName(), e);
            }
            modules.put(cls, module);
        }
        return module;
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    private void dispatch(String moduleName, String methodName, String argsJson) {
        Class<? extends BaseHybridModule> cls = FusionEngine.getModule(moduleName);
        if (cls == null) {
            Log.w(TAG, "no module " + moduleName);
            return;
        }
        for (Method method : cls.getMethods()) {
            JsMethod name = method.getAnnotation(JsMethod.class);
            if (name == null || !name.value().equals(methodName)) {
                continue;
            }
            try {
                JSONArray args = argsJson == null ? new JSONArray() : new JSONArray(argsJson);
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int k = 0; k < types.length; k++) {
                    values[k] = convert(types[k], args, k);
                }
                method.invoke(getModule(cls), values);
            } catch (Exception e) {
                Log.w(TAG, "call " + moduleName + "." + methodName + " failed", e);
            }
            return;
        }
        Log.w(TAG, "no method " + moduleName + "." + methodName);
    }

    private Object convert(Class<?> type, JSONArray args, int k) {
        if (type == boolean.class) {
            return args.optBoolean(k);
        } else if (type == int.class) {
            return args.optInt(k);
        } else if (type == long.class) {
            return args.optLong(k);
        } else if (type == double.class) {
            return args.optDouble(k);
        } else if (args.isNull(k)) {
            return null;
        } else if (type == String.class) {
            return args.optString(k);
        } else if (type == JSONObject.class) {
            return args.optJSONObject(k);
        } else if (type == CallbackFunction.class) {
            return new JsCallback(args.optString(k));
        }
        return args.opt(k);
    }

    /** The object the page sees as window.Fusion; JS calls arrive on the JavaBridge thread. */
    public class JsBridge {
        @JavascriptInterface
        public void invoke(final String module, final String method, final String argsJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(module, method, argsJson);
                }
            });
        }
    }

    private class JsCallback implements CallbackFunction {
        private final String id;

        JsCallback(String id) {
            this.id = id;
        }

        @Override
        public void call(Object... args) {
            final String script = "window.onFusionCallback && window.onFusionCallback("
                    + JSONObject.quote(id) + "," + new JSONArray(Arrays.asList(args)) + ")";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }
}
