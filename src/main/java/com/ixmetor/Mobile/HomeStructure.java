/*
 * Loads the home-screen structure JSON, parses it into a HomeStructureJSONVO held in a static
 * field, and caches the raw text in shared preferences. loadStructure works on a new thread. It
 * reads the bundled homemobile.js asset when the TEST_MODE boolean resource is true, and otherwise
 * fetches from HOME_API_URL over HTTP. It then stores the text whenever it differs from the cached
 * copy. loadLocalStructure synchronously rebuilds the same static object from that cached text, so
 * it finds data once a fetch has stored it. Both notify the optional listener only after parsing
 * succeeds.
 */
package com.ixmetor.Mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixmetor.Mobile.vo.HomeStructureJSONVO;
import com.ixmetor.utils.HttpUtil;
import com.ixmetor.utils.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeStructure implements NetworkUtil.RetryWhenConnectionIsOn{

    private final String LOCAL_IXMETOR_PREFS = "LocalIxmetorPrefs";
    /**
     * Static, so it is shared by every HomeStructure instance; it stays null until some load
     * parses successfully.
     */
    private static HomeStructureJSONVO homeVO;

    public void loadStructure(final LoadHomeStructureComplete loadComplete) {

        // The listener is invoked on this background thread, so a listener that updates views has
        // to post back to the main thread.
        new Thread() {
            public void run() {

                String jsonContent;
                try {
                    if (IxmetorApplication.getAppContext().getResources().getBoolean(R.bool.TEST_MODE)) {
                        InputStream is = IxmetorApplication.getAppContext().getAssets().open("homemobile.js");
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        jsonContent = new String(buffer);
                    } else {
                        jsonContent = HttpUtil.getJSON(IxmetorApplication.getAppContext().getResources().getString(R.string.HOME_API_URL));
                    }
                    // With no content, nothing is parsed or cached and the listener is not called.
                    if (jsonContent != null) {
                        JSONObject jsonContentObj = new JSONObject(jsonContent);
                        homeVO = new HomeStructureJSONVO(jsonContentObj);
                        SharedPreferences pref = IxmetorApplication.getAppContext().getSharedPreferences(LOCAL_IXMETOR_PREFS, Context.MODE_PRIVATE);
                        String localVersion = pref.getString("homeJSON", "");
                        // Identical text skips the preferences write entirely.
                        if (!jsonContent.equals(localVersion)) {
                            // è una versione diversa, quindi la sostituiamo
                            SharedPreferences.Editor editor = pref.edit();
                            // clear() removes every key in LocalIxmetorPrefs, not just homeJSON.
                            editor.clear();
                            editor.putString("homeJSON", jsonContent);
                            editor.commit();
                        }
                        if (loadComplete != null) loadComplete.onHomeLoadStructureComplete();
                    }
                } catch (JSONException e) {
                    // Read or parse failures are only logged: the listener is not called and
                    // homeVO keeps its previous value.
                    Log.e(HomeStructure.class.getName(), "ERRORE: " + e.toString());
                } catch (IOException e) {
                    Log.e(HomeStructure.class.getName(), "ERRORE: " + e.toString());
                }

            }
        }.start();

    }

    /**
     * Returns true only when cached text parsed; the listener then runs synchronously on the
     * caller's thread before the method returns.
     */
    public boolean loadLocalStructure(final LoadHomeStructureComplete loadComplete) {
        boolean loaded = false;
        SharedPreferences pref = IxmetorApplication.getAppContext().getSharedPreferences(LOCAL_IXMETOR_PREFS, Context.MODE_PRIVATE);
        String localVersion = pref.getString("homeJSON", "");
        if (localVersion.trim() != "") {
            try {
                JSONObject jsonContentObj = new JSONObject(localVersion);
                homeVO = new HomeStructureJSONVO(jsonContentObj);
                if (loadComplete != null) loadComplete.onHomeLoadStructureComplete();
                loaded = true;
            } catch (JSONException e) {
                Log.e(HomeStructure.class.getName(), "ERRORE (local): " + e.toString());
            }
        }
        return loaded;
    }

    /**
     * Returns null until a load has succeeded.
     */
    public static HomeStructureJSONVO getHomeVO() {
        return homeVO;
    }

    public interface LoadHomeStructureComplete {
        public void onHomeLoadStructureComplete();
    }

    @Override
    public void onConnection() {
    }

}
