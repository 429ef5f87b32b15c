/*
 * Static hub linking the Android application and activity lifecycle to a native library and to
 * Java components. onCreate(Application) must run first, since it creates every map and list that
 * the register, notify and find methods use; onCreate(Activity) then stores the activity that
 * getContext, quit and the clipboard methods rely on. The package-level lifecycle methods fan out
 * to the registered handlers in registration order, and incoming intent URIs go both to the native
 * string callback and to the "openurl" event. Components are created by reflection, have load
 * called on them, and are cached by name until unloaded.
 */
package com.dranemex.engine;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dranemex.engine.umeng.UMeng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Native {
    /**
     * Keyed by the componentName argument alone, so both find overloads and unloadNativeComponent
     * share one cache.
     */
    private static HashMap<String, INativeComponent> componentHashMap;
    /**
     * Each list keeps handlers in registration order; unRegisterEventHandler removes an event's
     * entry once its list is empty.
     */
    private static HashMap<String, List<EventHandler>> eventHandlerHashMap;
    private static List<ActivityResultHandler> activityResultHandlerList;
    private static List<IHandler> resumeHandlerList;
    private static List<IHandler> pauseHandlerList;

    /**
     * Null until onCreate(Activity) runs, so getContext, quit and the clipboard methods depend on
     * that call.
     */
    private static Activity context;

    public static Context getContext() {
        return context;
    }

    /**
     * The handler list for an event is created on first registration; a handler equal to one
     * already in the list is logged and not added again.
     */
    public static void registerEventHandler(String evtName, EventHandler handler) {
        List<EventHandler> values;
        if (eventHandlerHashMap.containsKey(evtName)) {
            values = eventHandlerHashMap.get(evtName);
        } else {
            values = new LinkedList();
            eventHandlerHashMap.put(evtName, values);
        }
        if (!values.contains(handler)) {
            values.add(handler);
        } else {
            Log.e(Native.class.getName(), "EventHandler named: " + handler.toString() + "has registered!");
        }
    }

    /**
     * An unknown event name is logged, but a known name with an unregistered handler is ignored
     * without a log.
     */
    public static void unRegisterEventHandler(String evtName, EventHandler handler) {
        if (eventHandlerHashMap.containsKey(evtName)) {
            List<EventHandler> values = eventHandlerHashMap.get(evtName);
            if (values.contains(handler)) {
                values.remove(handler);
            }

            if (values.size() == 0) {
                eventHandlerHashMap.remove(evtName);
            }
        } else {
            Log.e(Native.class.getName(), "EventHandler named: " + evtName + "is not registered!");
        }
    }

    /**
     * Handlers run synchronously on the caller's thread in registration order; an event with no
     * handlers is ignored. The list is iterated directly, so handlers must not register or
     * unregister for the same event while being notified.
     */
    public static void notifyEvent(String evtName, String msg, Object sender) {
        if (eventHandlerHashMap.containsKey(evtName)) {
            List<EventHandler> values = eventHandlerHashMap.get(evtName);

            for (EventHandler handler : values
                    ) {
                handler.onHandle(msg, sender);
            }

        }
    }

    /**
     * Duplicates are judged by equals and are logged instead of being added.
     */
    public static void registerActivityResultHandler(ActivityResultHandler handler) {
        if (!(activityResultHandlerList.contains(handler))) {
            activityResultHandlerList.add(handler);
        } else {
            Log.e(Native.class.getName(), "ActivityResultHandler has registered!");
        }
    }

    public static void unRegisterActivityResultHandler(ActivityResultHandler handler) {
        if (activityResultHandlerList.contains(handler)) {
            activityResultHandlerList.remove(handler);
        } else {
            Log.e(Native.class.getName(), "ActivityResultHandler is not registered!");
        }
    }

    /**
     * Resume and pause handlers follow the same rule: one entry per equal handler, logged
     * otherwise.
     */
    public static void registerResumeHandler(IHandler handler) {
        if (!(resumeHandlerList.contains(handler))) {
            resumeHandlerList.add(handler);
        } else {
            Log.e(Native.class.getName(), "resumeHandler has registered!");
        }
    }

    public static void unRegisterResumeHandler(IHandler handler) {
        if (resumeHandlerList.contains(handler)) {
            resumeHandlerList.remove(handler);
        } else {
            Log.e(Native.class.getName(), "resumeHandler is not registered!");
        }
    }


    public static void registerPauseHandler(IHandler handler) {
        if (!(pauseHandlerList.contains(handler))) {
            pauseHandlerList.add(handler);
        } else {
            Log.e(Native.class.getName(), "pauseHandler has registered!");
        }
    }

    public static void unRegisterPauseHandler(IHandler handler) {
        if (pauseHandlerList.contains(handler)) {
            pauseHandlerList.remove(handler);
        } else {
            Log.e(Native.class.getName(), "pauseHandler is not registered!");
        }
    }


    /**
     * The library has to be loaded before initNative or either native callback is called.
     */
    public static void initNativeManager() {
        System.loadLibrary("megolib");
        initNative();
    }

    /**
     * Calling this again replaces every collection, dropping registered handlers and cached
     * components without calling unload on them.
     */
    public static void onCreate(Application application) {

        componentHashMap = new HashMap();
        eventHandlerHashMap = new HashMap();
        activityResultHandlerList = new ArrayList();
        pauseHandlerList = new ArrayList<>();
        resumeHandlerList = new ArrayList<>();
        initNativeComponent(application);
    }

    /**
     * The plugin is found through the two-argument overload, so it is cached under the key
     * "UMengAppPlugin".
     */
    private static void initNativeComponent(Application application) {
        UMeng.init(application);
        findNativeComponent("com.dranemex.engine.umeng", "UMengAppPlugin");
    }

    /**
     * The launch intent is handled right away, so a URI that started the activity is delivered
     * just as a later onNewIntent would deliver it.
     */
    public static void onCreate(Activity activity) {
        context = activity;

        Intent intent = activity.getIntent();
        onNewIntent(intent);
    }

    /**
     * For a URI whose query is a=1&b=2, the native callback gets "uri" with {"a":"1","b":"2"} and
     * result 1, and then "openurl" is sent with the full URI string and a null sender. Repeated
     * parameter names give only their first value, and empty names are skipped. Any exception is
     * logged at info level and swallowed; if it occurs before notifyEvent, the event is not sent.
     */
    static void onNewIntent(Intent intent) {
        if (intent != null) {
            try {

                String uriString = intent.getDataString();
                if (TextUtils.isEmpty(uriString)) {
                    return;
                }

                Uri uri = intent.getData();
                // An opaque URI, such as scheme:path, has no query parameters.
                Set<String> paramNames = uri.isOpaque() ? Collections.<String>emptySet() : uri.getQueryParameterNames();
                JSONObject sender = new JSONObject();
                Iterator<String> it = paramNames.iterator();
                while (it.hasNext()) {
                    String paramName = it.next();
                    if (!TextUtils.isEmpty(paramName)) {
                        String paramValue = uri.getQueryParameter(paramName);
                        sender.put(paramName, paramValue);
                    }
                }
                String sendString = sender.toString();

                doNativeStringCallback("uri", sendString, 1);
                notifyEvent("openurl", uriString, null);

            } catch (Exception e) {
                Log.i(Native.class.getName(), e.toString());
            }


        }
    }

    /**
     * Every handler receives every result, so each must check requestCode itself.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultHandler handler : activityResultHandlerList
                ) {
            handler.onActivityResult(requestCode, resultCode, data);

        }
    }


    /**
     * Called from the activity lifecycle; handlers run in registration order.
     */
    static void onResume() {
        for (IHandler handler : resumeHandlerList
                ) {
            handler.handle();
        }
    }

    static void onPause() {
        for (IHandler handler : pauseHandlerList
                ) {
            handler.handle();
        }
    }

    /**
     * The finish is posted to the UI thread, so quit can be called from other threads; the
     * activity is looked up again when the task runs, and context must already be set.
     */
    public static void quit() {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = (Activity) getContext();
                activity.finish();
            }
        });
    }

    /**
     * Implemented in the native library loaded by initNativeManager.
     */
    native static void initNative();


    /**
     * Loads class com.dranemex.engine.<name>.<name>; for example, "pay" becomes
     * com.dranemex.engine.pay.pay. The class needs a public no-argument constructor and must implement
     * INativeComponent. load() runs once before caching. On failure the method returns null and
     * caches nothing, so the next call tries again.
     */
    public static INativeComponent findNativeComponent(String componentName) {
        INativeComponent component = null;
        if (componentHashMap.containsKey(componentName)) {
            component = componentHashMap.get(componentName);
        } else {
            try {
                Class tempClass = Class.forName("com.dranemex.engine." + componentName + "." + componentName);
                if (tempClass != null) {
                    Object tempObject = tempClass.newInstance();
                    if (tempObject != null) {
                        component = (INativeComponent) tempObject;
                        component.load();
                        componentHashMap.put(componentName, component);
                    }
                }
            } catch (Exception e) {
                component = null;
                Log.e(Native.class.getName(), e.getMessage());
            }
        }
        return component;
    }

    /**
     * Builds the class name from packagePath, but caches it under componentName alone, so a later
     * call with the same name and another package returns the component cached first.
     */
    public static INativeComponent findNativeComponent(String packagePath, String componentName) {
        INativeComponent component = null;
        if (componentHashMap.containsKey(componentName)) {
            component = componentHashMap.get(componentName);
        } else {
            try {
                Class tempClass = Class.forName(packagePath + "." + componentName);
                if (tempClass != null) {
                    Object tempObject = tempClass.newInstance();
                    if (tempObject != null) {
                        component = (INativeComponent) tempObject;
                        component.load();
                        componentHashMap.put(componentName, component);
                    }
                }
            } catch (Exception e) {
                component = null;
                Log.e(Native.class.getName(), e.getMessage());
            }
        }
        return component;
    }

    /**
     * Unloads the cached component and drops it from the cache, so the next find creates it anew.
     */
    public static void unloadNativeComponent(String componentName) {
        Log.v(Native.class.getName(), "unloadNativeComponent : " + componentName);
        // remove returns the cached entry or null, so unload runs only for a component that was
        // actually cached.
        INativeComponent component = componentHashMap.remove(componentName);
        if (component != null) {
            component.unload();
        }
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "Label"; context must already be
     * set.
     */
    public static void copyToClipboard(final String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(clipData);
    }

    /**
     * Returns the text of the first clip item, or "" when the clipboard is empty or the item has no
     * text.
     */
    public static String getClipboardString() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipdata = cm.getPrimaryClip();
        if (clipdata != null && clipdata.getItemCount() != 0) {
            ClipData.Item item = clipdata.getItemAt(0);
            if (item != null && item.getText() != null) {
                String text = item.getText().toString();
                return text;
            }
        }
        return "";
    }

    /**
     * Sends a named string result to the native side; onNewIntent uses it with the name "uri" and
     * code 1.
     */
    public static native void doNativeStringCallback(String nativeObjectName, String response, int resultCode);

    /**
     * Byte-array variant that passes a slice given by startIndex and length.
     */
    public static native void doNativeByteArrayCallback(String nativeObjectName, byte[] response, int startIndex, int length);
}
