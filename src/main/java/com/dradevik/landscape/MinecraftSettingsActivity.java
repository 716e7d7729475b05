/*
 * Settings screen that mirrors the default SharedPreferences into spinners, two check boxes and a
 * seek bar, and writes them back whenever the activity stops. Spinners store the selected
 * position, not the shown text: tree_count_pref 2 means the "20" entry. After each save a boolean
 * in the separate signaling_pref file is flipped so a change can be noticed by comparing it. The
 * screen also loads a banner and an interstitial; the interstitial is shown on load only while the
 * application's adLoaded flag is still false.
 */
package com.dradevik.landscape;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MinecraftSettingsActivity extends Activity {
    /**
     * Default shared preferences; must be assigned before populateSpinners and saveSettings run.
     */
    private SharedPreferences prefs;
    private AdView adView;
    private InterstitialAd interstitial;
    private MinecraftLandscapeApp app;
    
    /**
     * Requires setContentView to have run, since every widget comes from findViewById. The second
     * argument of each getInt is the position used when the key is missing, so it must be a valid
     * index for that adapter. Entry order defines what stored positions mean, so reordering or
     * inserting entries changes the meaning of saved values.
     */
    private void populateSpinners() {
        ArrayAdapter<String> mapSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        mapSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        mapSizeAdapter.add(getString(R.string.low));
        mapSizeAdapter.add(getString(R.string.med));
        mapSizeAdapter.add(getString(R.string.high));
        Spinner mapSizeSpinner = (Spinner)findViewById(R.id.spinMapSize);
        mapSizeSpinner.setAdapter(mapSizeAdapter);
        mapSizeSpinner.setSelection(prefs.getInt("map_size_pref", 0));
        
        ArrayAdapter<String> terrainHeightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        terrainHeightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        terrainHeightAdapter.add(getString(R.string.low));
        terrainHeightAdapter.add(getString(R.string.med));
        terrainHeightAdapter.add(getString(R.string.high));
        Spinner terrainHeightSpinner = (Spinner)findViewById(R.id.spinTerrainHeight);
        terrainHeightSpinner.setAdapter(terrainHeightAdapter);
        terrainHeightSpinner.setSelection(prefs.getInt("terrain_height_pref", 1));
        
        ArrayAdapter<String> terrainSmoothnessAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        terrainSmoothnessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        terrainSmoothnessAdapter.add(getString(R.string.low));
        terrainSmoothnessAdapter.add(getString(R.string.med));
        terrainSmoothnessAdapter.add(getString(R.string.high));
        // Only this spinner has a fourth entry, so terrain_smoothness_pref ranges 0..3 while the
        // other low/med/high spinners range 0..2.
        terrainSmoothnessAdapter.add(getString(R.string.large));
        Spinner terrainSmoothnessSpinner = (Spinner)findViewById(R.id.spinTerrainSmoothness);
        terrainSmoothnessSpinner.setAdapter(terrainSmoothnessAdapter);
        terrainSmoothnessSpinner.setSelection(prefs.getInt("terrain_smoothness_pref", 1));
        
        CheckBox smoothMntnCheckBox = (CheckBox)findViewById(R.id.chkSmootherMountains);
        smoothMntnCheckBox.setChecked(prefs.getBoolean("smoother_mountains_pref", true));
        
        ArrayAdapter<String> maxTreesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        maxTreesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maxTreesAdapter.add("5");
        maxTreesAdapter.add("10");
        maxTreesAdapter.add("20");
        maxTreesAdapter.add("50");
        Spinner maxTreesSpinner = (Spinner)findViewById(R.id.spinMaxTrees);
        maxTreesSpinner.setAdapter(maxTreesAdapter);
        maxTreesSpinner.setSelection(prefs.getInt("tree_count_pref", 1));
        
        SeekBar waterLevelBar = (SeekBar)findViewById(R.id.sbWaterLevel);
        // Progress runs 0..7 and is saved as is; the default 5 applies when nothing was saved.
        waterLevelBar.setMax(7);
        waterLevelBar.setProgress(prefs.getInt("water_level_pref", 5));
        
        ArrayAdapter<String> rotationSpeedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        rotationSpeedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Position 0 here is the no-rotation entry, so cam_rotation_speed_pref 0 means no rotation
        // and the default 2 picks the medium entry.
        rotationSpeedAdapter.add(getString(R.string.noRotation));
        rotationSpeedAdapter.add(getString(R.string.low));
        rotationSpeedAdapter.add(getString(R.string.med));
        rotationSpeedAdapter.add(getString(R.string.high));
        Spinner rotationSpeedSpinner = (Spinner)findViewById(R.id.spinRotationSpeed);
        rotationSpeedSpinner.setAdapter(rotationSpeedAdapter);
        rotationSpeedSpinner.setSelection(prefs.getInt("cam_rotation_speed_pref", 2));
        
        ArrayAdapter<String> maxCreepersAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        maxCreepersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maxCreepersAdapter.add("0");
        maxCreepersAdapter.add("1");
        maxCreepersAdapter.add("5");
        maxCreepersAdapter.add("10");
        maxCreepersAdapter.add("20");
        maxCreepersAdapter.add("40");
        Spinner maxCreepersSpinner = (Spinner)findViewById(R.id.spinMaxCreepers);
        maxCreepersSpinner.setAdapter(maxCreepersAdapter);
        maxCreepersSpinner.setSelection(prefs.getInt("max_creepers_pref", 2));
        
        CheckBox dnCheckBox = (CheckBox)findViewById(R.id.chkDayNightChange);
        dnCheckBox.setChecked(prefs.getBoolean("day_night_mode_pref", false));
        
        ArrayAdapter<String> dnLenAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        dnLenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dnLenAdapter.add("1");
        dnLenAdapter.add("2");
        dnLenAdapter.add("5");
        dnLenAdapter.add("10");
        dnLenAdapter.add("15");
        Spinner dnLenSpinner = (Spinner)findViewById(R.id.spinDayLen);
        dnLenSpinner.setAdapter(dnLenAdapter);
        dnLenSpinner.setSelection(prefs.getInt("day_len_pref", 1));
        
        ArrayAdapter<String> maxEndermansAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        maxEndermansAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maxEndermansAdapter.add("0");
        maxEndermansAdapter.add("1");
        maxEndermansAdapter.add("5");
        maxEndermansAdapter.add("10");
        maxEndermansAdapter.add("20");
        maxEndermansAdapter.add("40");
        Spinner maxEndermansSpinner = (Spinner)findViewById(R.id.spinMaxEndermans);
        maxEndermansSpinner.setAdapter(maxEndermansAdapter);
        // The key is spelled max_endrman_pref; saveSettings writes the same spelling, and the two
        // must stay equal.
        maxEndermansSpinner.setSelection(prefs.getInt("max_endrman_pref", 2));
    
    }
    
    /**
     * Writes the current widget states under the same keys populateSpinners reads.
     */
    private void saveSettings() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("map_size_pref", ((Spinner)findViewById(R.id.spinMapSize)).getSelectedItemPosition());
        prefsEditor.putInt("terrain_height_pref", ((Spinner)findViewById(R.id.spinTerrainHeight)).getSelectedItemPosition());
        prefsEditor.putInt("terrain_smoothness_pref", ((Spinner)findViewById(R.id.spinTerrainSmoothness)).getSelectedItemPosition());
        prefsEditor.putBoolean("smoother_mountains_pref", ((CheckBox)findViewById(R.id.chkSmootherMountains)).isChecked());
        prefsEditor.putInt("tree_count_pref", ((Spinner)findViewById(R.id.spinMaxTrees)).getSelectedItemPosition());
        prefsEditor.putInt("water_level_pref", ((SeekBar)findViewById(R.id.sbWaterLevel)).getProgress());
        prefsEditor.putInt("cam_rotation_speed_pref", ((Spinner)findViewById(R.id.spinRotationSpeed)).getSelectedItemPosition());
        prefsEditor.putInt("max_creepers_pref", ((Spinner)findViewById(R.id.spinMaxCreepers)).getSelectedItemPosition());
        prefsEditor.putBoolean("day_night_mode_pref", ((CheckBox)findViewById(R.id.chkDayNightChange)).isChecked());
        prefsEditor.putInt("day_len_pref", ((Spinner)findViewById(R.id.spinDayLen)).getSelectedItemPosition());
        prefsEditor.putInt("max_endrman_pref", ((Spinner)findViewById(R.id.spinMaxEndermans)).getSelectedItemPosition());
        // commit writes synchronously, so the values are stored before the signal below flips.
        prefsEditor.commit();
        //Toggle the signaling flag to mark that the settings changed
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("signaling_pref", Context.MODE_PRIVATE);
        // This local shadows the field and points at the signaling_pref file. With no stored value
        // the default true makes the first save write false; every later save inverts it, even
        // when no setting changed.
        boolean val = prefs.getBoolean("SET", true);
        
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("SET", !val);
        prefsEditor.commit();
    
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();    
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The completion listener is empty, so nothing waits for initialization before the ads
        // load below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });        
        // The cast throws ClassCastException unless the application object is a
        // MinecraftLandscapeApp.
        app = (MinecraftLandscapeApp)getApplication();
        this.setContentView(R.layout.settings_activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs after setContentView and after prefs is set, both of which it needs.
        populateSpinners();
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Only the banner request carries this test device; the interstitial request below is
        // built without it.
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
        interstitial = new InterstitialAd( this );
        interstitial.setAdUnitId( "YOUR_AD_UNIT_ID" );
        // onAdClosed() sets app.adLoaded. From then on onAdLoaded() no longer calls
        // interstitial.show().
        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                app.adLoaded = true;
            }
            // A failed load leaves adLoaded unchanged and nothing retries in this activity.
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                Log.e("MC","Failed to load interstitial AD");
            }
            public void onAdLoaded() {
                // The flag lives on the Application, so once set it also suppresses interstitials
                // in later instances of this screen until the process restarts.
                if(!app.adLoaded) {
                    interstitial.show();
                }
            }
            
        });
        // Starts the asynchronous load; the listener above decides on load whether to show it.
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
        // After onStop sets the flag, the listener's onAdLoaded() skips interstitial.show().
        // Settings are saved on every stop, including after a back press.
        app.adLoaded = true;
        // Because saveSettings flips the signal on each call, each stop of this screen counts as a
        // change for whatever compares that flag.
        saveSettings();
    }
    
}
