/*
 * Holds the process-wide adLoaded flag that the settings screen reads and sets; it starts false
 * each time the process starts.
 */
package com.dradevik.landscape;

import android.app.Application;

import java.util.concurrent.locks.ReentrantLock;

public  class MinecraftLandscapeApp extends Application{
    
    public  boolean           adLoaded;
    
    @Override
    public  void onCreate() {
        super.onCreate();
        ReentrantLock renderBlock = new ReentrantLock(true);
        adLoaded = false;
    }
    
}
