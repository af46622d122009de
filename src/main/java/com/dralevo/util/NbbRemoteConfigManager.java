/*
 * Wraps Firebase Remote Config in a lazily created singleton. Construction initializes Firebase
 * with the application context and installs in-app defaults parsed from an assets XML file.
 * fetchAll pulls remote values and activates them once the fetch succeeds, and the getters read
 * typed values either by key or by a string resource whose text is the key. The debugMode flag
 * given to the first getInstance call fixes the cache expiration for every later fetch.
 */
package com.dralevo.util;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dralevo.log.NbbLog;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;

/**
 * Firebase Remote Config wrapper, with defaults read from an XML file in assets.
 */

public class NbbRemoteConfigManager {
    private final FirebaseRemoteConfig remoteConfig;

    private final Context context;

    private final boolean debugMode;

    /**
     * Set by the first getInstance call; the context and debugMode of later calls are ignored.
     */
    private static volatile NbbRemoteConfigManager instance;

    private NbbRemoteConfigManager(@NonNull Context context, final boolean debugMode) {
        // Keeps the application context for getKey, so the singleton does not hold on to the
        // caller's context.
        this.context = context.getApplicationContext();
        // Firebase must be initialized before FirebaseRemoteConfig.getInstance is called on the
        // next line.
        FirebaseApp.initializeApp(this.context);

        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        // The defaults map is built synchronously here by parsing the asset file; only installing
        // it runs asynchronously.
        remoteConfig.setDefaultsAsync(getDefaultsWithMap(context));

        this.debugMode = debugMode;
    }

    // Handles the result of a fetch
    private void onFetchComplete(Task<Void> task) {
        // Fetched values stay inactive until activate; until then the getters return the
        // previously active or default values.
        if (task.isSuccessful()) {
            // Fetch successful. Parameter values just fetched are now available.
            remoteConfig.activate();
        } else {
            NbbLog.i("Fetch failed.");
            // Fetch is complete but unsuccessful
            new StringBuilder().append("Fetch failed! debugMode: ").append(debugMode);
        }
    }

    public static NbbRemoteConfigManager getInstance(@NonNull Context context, final boolean debugMode) {
        if (NbbRemoteConfigManager.instance == null) {
            NbbRemoteConfigManager.instance = new NbbRemoteConfigManager(context, debugMode);
        }

        return NbbRemoteConfigManager.instance;
    }

    /**
     *  Fetches the remote values and activates them when the fetch succeeds.
     */
    @SuppressLint("LogNotTimber")
    public void fetchAll() {
        // 3600 * 3 = 10800 seconds; a fetch within that time of the last successful one can be
        // served from the cache.
        var cacheExpiration = 3600 * 3; // 3 hours in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (debugMode) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(task -> {
            onFetchComplete(task);
        });
    }

    public boolean getBoolean(int resId) {
        return remoteConfig.getBoolean(getKey(resId));
    }

    /**
     * Maps every element named "item" (any case) that has a "key" attribute to its text, e.g.
     * <item key="x">true</item> gives "x" to "true". A repeated key keeps the last value, and a
     * missing or unparsable file yields an empty map.
     */
    public Map<String, Object> getDefaultsWithMap(@NonNull Context context) {
        var map = new HashMap<String, Object>();
        var filename = "nbb_remote_config_defaults.xml";
        if (NbbFileUtils.fileExistsInAssets(context, filename)) {
            NbbXmlParser.parseXml(context, filename, new NbbXmlParser.OnParseElementListener() {
                @Override
                public void onParseComment(Comment node) {
                    NbbLog.i("Comment content: "+node.getTextContent());
                }

                @Override
                public void onParseElement(Element node) {
                    // getTextContent joins the text of all descendants, and nested elements are
                    // visited as well.
                    String value = node.getTextContent();
                    if (node.getTagName().equalsIgnoreCase("item") && node.hasAttribute("key")) {
                        String key = node.getAttribute("key");
                        map.put(key, value);
                    }

                }
            });
        } else {
            NbbLog.i(filename+" not found in assets.");
        }
        return map;
    }


    public double getDouble(int resId) {
        return remoteConfig.getDouble(getKey(resId));
    }

    public long getLong(int resId) {
        return remoteConfig.getLong(getKey(resId));
    }

    public String getString(int resId) {
        return remoteConfig.getString(getKey(resId));
    }

    public boolean getBoolean(@NonNull String key) {
        return remoteConfig.getBoolean(key);
    }

    public double getDouble(@NonNull String key) {
        return remoteConfig.getDouble(key);
    }

    public long getLong(@NonNull String key) {
        return remoteConfig.getLong(key);
    }

    public String getString(@NonNull String key) {
        return remoteConfig.getString(key);
    }

    // Resolves a config key from a string resource
    private String getKey(int resId) {
        // The resource's string text is the config key, so getString(resId) and getString(key)
        // read the same value when that text equals the key.
        return context.getString(resId);
    }

}
