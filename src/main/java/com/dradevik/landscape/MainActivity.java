/*
 * Launcher entry that, on API 16 and up, opens the system live wallpaper chooser preset to this
 * package's MinecraftWallpaperSvc and then closes itself; older versions show the main_activity
 * layout instead.
 */
package com.dradevik.landscape;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //DO NOT show the main page and immediately redirect to live wallpaper selection screen
        try {
            // ACTION_CHANGE_LIVE_WALLPAPER and its component extra only exist from API 16.
            if (Build.VERSION.SDK_INT < 16) { //real live wallpaper API is not supported
                setContentView(R.layout.main_activity);
            } else {
                ComponentName componentName = new ComponentName(this.getPackageName(),
                    this.getPackageName() + ".MinecraftWallpaperSvc");
                Intent intent = new Intent(
                        WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        componentName);
                // If no activity handles the intent, startActivity throws, finish() is skipped and
                // the catch shows the manual steps.
                startActivity(intent);
                //Close this activity
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Unable to set wallpaper. Long touch your home screen and select Wallpaper->Live Wallpapers from menu", Toast.LENGTH_LONG).show();
        }
    }
}
