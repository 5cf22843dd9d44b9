package com.ixvoro.valentine.day.photoframe;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application state shared by the screens: the frame to show and the one request queue.
 */
public class Global extends Application {
    private static Global mInstance;
    private RequestQueue mRequestQueue;
    /**
     * One character is a built-in frame index, an "sd" prefix a file in the hidden frame folder,
     * anything else a remote frame name. "0" shows the first built-in frame.
     */
    public String selected_path = "0";
    public int counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized Global getInstance() {
        return mInstance;
    }

    public String getSelected_path() {
        return selected_path;
    }

    public void setSelected_path(String selected_path) {
        this.selected_path = selected_path;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
