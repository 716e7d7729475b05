/*
 * Image view that cycles through added image resources on a Handler timer and, on a touch-down,
 * opens the URL paired with the image at the current index. imageIds and urls are parallel lists
 * kept in step by addImage. Rotation starts in the constructor, stops at detach and resumes at
 * reattach.
 */
package com.dradevik.landscape;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class ZrAdBanner extends ImageView {
    private ArrayList<Integer> imageIds;
    private ArrayList<String> urls;
    /**
     * Index into both lists. Each tick increments before showing, so with images A and B the first
     * tick that sees both shows B and the next shows A.
     */
    private int index;
    private int displayDelay;
    private Handler handler;
    private boolean stopped;
    private Context context;
    /**
     * The task reposts itself every displayDelay ms while the view is attached, even while hidden
     * or empty. The index only advances when the view is visible and images exist.
     */
    private Runnable rotateTask = new Runnable() {
        
        @Override
        public void run() {
            if(getVisibility() == View.VISIBLE && imageIds.size() > 0) {
                index++;
                if(index >= imageIds.size()) {
                    index = 0;
                }
                
                ZrAdBanner.this.setImageResource(imageIds.get(index));
            }
            handler.postDelayed(rotateTask, displayDelay);
            
        }
    };
    
    public ZrAdBanner(Context ctx) {
        super(ctx);
        context = ctx;
        init(); 
    }
    
    public ZrAdBanner(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        init();
    }
    
    private void init() {
        setScaleType(ScaleType.FIT_XY);
        imageIds = new ArrayList<Integer>();
        urls = new ArrayList<String>();
        // The Handler binds to the constructing thread's Looper, so rotation runs on that thread;
        // the first run is posted at once, possibly before any image is added.
        handler = new Handler();
        displayDelay = 4000;
        handler.post(rotateTask);
    }

    public void addImage(int imageId, String url) {
        imageIds.add(imageId);
        urls.add(url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the rotation stopped at a detach, one delay on. The first attach keeps the run
        // that init posted.
        if (stopped) {
            stopped = false;
            handler.postDelayed(rotateTask, displayDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(rotateTask);
        stopped = true;
    }

    public int getDisplayDelay() {
        return displayDelay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bound check covers an empty list, where index is 0 and size 0; the URL opened
        // belongs to the image last rotated to.
        if(event.getAction() == MotionEvent.ACTION_DOWN && index < urls.size()) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW);
            browseIntent.setData(Uri.parse(urls.get(index)));
            context.startActivity(browseIntent);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Takes effect on the next repost; a run already queued keeps the old delay.
     */
    public void setDisplayDelay(int displayDelay) {
        this.displayDelay = displayDelay;
    }
}
