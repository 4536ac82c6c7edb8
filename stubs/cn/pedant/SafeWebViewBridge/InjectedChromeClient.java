// Stand-in for SafeWebViewBridge (cn.pedant.SafeWebViewBridge): exposes a class's public static methods to the page through prompt().
package cn.pedant.SafeWebViewBridge;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class InjectedChromeClient extends WebChromeClient {

    private static final String TAG = "InjectedChromeClient";
    private final String mInjectedName;
    // Keyed by "name:argCount", not counting the leading WebView.
    private final Map<String, Method> mMethods = new HashMap<>();
    private final String mJs;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        mInjectedName = injectedName;
        StringBuilder functions = new StringBuilder();
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Only static methods taking the WebView first are meant for the page.
            if (!Modifier.isStatic(method.getModifiers()) || types.length == 0 || types[0] != WebView.class) {
                continue;
            }
            // Two page methods with one name and the same argument count get one key here, so one
            // replaces the other; the library's bridge tells such methods apart by the types of
            // their arguments.
            mMethods.put(method.getName() + ":" + (types.length - 1), method);
            functions.append("b.").append(method.getName())
                    .append("=function(){return c('").append(method.getName()).append("',arguments);};");
        }
        mJs = "javascript:(function(){if(window." + injectedName + ")return;var b={};"
                + "function c(f,a){var s=[];for(var i=0;i<a.length;i++){s.push(a[i]===undefined?null:a[i]);}"
                + "var r=prompt(JSON.stringify({obj:'" + injectedName + "',func:f,args:s}));"
                + "try{r=JSON.parse(r);}catch(e){return undefined;}"
                + "if(r&&r.code!=200){if(window.console)console.error(r.result);return undefined;}return r?r.result:undefined;}"
                + functions + "window." + injectedName + "=b;})()";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The script skips a page that already has the object, so each later report is harmless.
        if (newProgress > 25) {
            view.loadUrl(mJs);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
            if (!mInjectedName.equals(call.optString("obj"))) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        } catch (JSONException e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(invoke(view, call.optString("func"), call.optJSONArray("args")));
        return true;
    }

    private String invoke(WebView view, String func, JSONArray args) {
        int count = args == null ? 0 : args.length();
        Method method = mMethods.get(func + ":" + count);
        if (method == null) {
            return reply(500, "no method " + func + " with " + count + " arguments");
        }
        try {
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            values[0] = view;
            for (int i = 0; i < count; i++) {
                values[i + 1] = convert(args.isNull(i) ? null : args.get(i), types[i + 1]);
            }
            return reply(200, method.invoke(null, values));
        } catch (InvocationTargetException e) {
            Log.e(TAG, "call " + func + " failed", e.getCause());
            return reply(500, String.valueOf(e.getCause()));
        } catch (Exception e) {
            Log.e(TAG, "call " + func + " failed", e);
            return reply(500, e.toString());
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value == null ? null : String.valueOf(value);
        }
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            value = type == boolean.class ? (Object) false : (Object) 0;
        }
        if (type == int.class || type == Integer.class) {
            return number(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return number(value).longValue();
        } else if (type == double.class || type == Double.class) {
            return number(value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number(value).floatValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
        }
        return value;
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
    }

    private static String reply(int code, Object result) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", code);
            reply.put("result", result == null ? JSONObject.NULL : result);
        } catch (JSONException ignored) {
        }
        return reply.toString();
    }
}
