/*
 * Chooses an EGL configuration in two stages: chooseConfig asks EGL for every config meeting the
 * minimum attribute list in configSpec, then passes that array to selectConfig.
 * ComponentConfigChooser filters candidates on depth and stencil and keeps the one whose colour
 * and alpha sizes lie closest to the wanted ones. Rgb565ConfigChooser scores against 5/6/5 bits. A
 * config is returned or IllegalArgumentException is thrown.
 */
package com.dradevik.landscape;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An EGL config chooser that queries all configs matching the specified
 * config spec and lets a subclass pick one of them.
 */
abstract class ConfigChooser implements EGLConfigChooser {
    public ConfigChooser(int[] configSpec) {
        this.configSpec = configSpec;       
    }
    
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        // A null array and size 0 make EGL only write the match count into num_config; the second
        // call then fills an array of exactly that size.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);
        
        int numConfigs = num_config[0];
        
        // The count stays 0 when nothing matches, which would leave an empty array for
        // selectConfig.
        if (!(numConfigs > 0)) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
        EGLConfig config = selectConfig(egl, display, configs);
        
        if (config != null) {
            return config;
        } else {
            throw new IllegalArgumentException("No config chosen");
        }        
    }    

    /**
     * Returning null makes chooseConfig throw.
     */
    abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
                                    EGLConfig[] configs);
    

    protected int[] configSpec;
    
    public static class ComponentConfigChooser extends ConfigChooser {
        public ComponentConfigChooser(int redSize, int greenSize, int blueSize,
                                      int alphaSize, int depthSize, int stencilSize) {
            // EGL treats each size as a minimum, so larger configs also match; the scoring in
            // selectConfig narrows them down.
            super(new int[] {
                    EGL10.EGL_RED_SIZE, redSize, //
                    EGL10.EGL_GREEN_SIZE, greenSize, //
                    EGL10.EGL_BLUE_SIZE, blueSize, //
                    EGL10.EGL_ALPHA_SIZE, alphaSize, //
                    EGL10.EGL_DEPTH_SIZE, depthSize, //
                    EGL10.EGL_STENCIL_SIZE, stencilSize, //
                    EGL10.EGL_NONE
            });
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
        }
        
        @ Override
        public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            EGLConfig closestConfig = null;
            // Doubles as a cap: a distance of 1000 or more is never taken. The strict < keeps the
            // first of equally close configs.
            int closestDistance = 1000;
            
            for (EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config,
                                         EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,
                                         EGL10.EGL_STENCIL_SIZE, 0);
                
                // Depth and stencil are only minimums and add nothing to the distance; a failed
                // query yields 0, which passes only when 0 was asked for.
                if ((d >= depthSize) && (s >= stencilSize)) {
                    int r = findConfigAttrib(egl, display, config,
                                             EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config,
                                             EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config,
                                             EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config,
                                             EGL10.EGL_ALPHA_SIZE, 0);
                    
                    // E.g. wanting 5/6/5/0, a config with 8/8/8/8 scores 3+2+3+8 = 16 and one with
                    // 5/6/5/0 scores 0, so the latter wins.
                    int distance = Math.abs(r - redSize) + Math.abs(g - greenSize)
                        + Math.abs(b - blueSize) + Math.abs(a - alphaSize);
                    
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestConfig = config;
                    }
                }
            }
        
            return closestConfig;
        }
        
        
        
        private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute, int defaultValue) {      
                    // Reuses the one-slot configValue field for each query instead of allocating a
                    // new array.
                    if (egl.eglGetConfigAttrib(display, config, attribute, configValue)) {
                        return configValue[0];
                    }
                    return defaultValue;
        }
        private int[] configValue = new int[1];
        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;
        
    }
    
    /**
     * Picks the config closest to RGB565 among those with at least the
     * requested depth size (16 bits when depth is used, else none).
     */
    public static class Rgb565ConfigChooser extends ComponentConfigChooser {
        public Rgb565ConfigChooser(boolean use_depth) {
            // The 4/4/4 sizes only reach configSpec as EGL minimums; the fields are then reset so
            // selectConfig scores against 5/6/5, with alpha and stencil 0.
            super(4, 4, 4, 0, use_depth ? 16 : 0, 0);
            redSize = 5;
            greenSize = 6;
            blueSize = 5;
        }
        
        
    }
}
