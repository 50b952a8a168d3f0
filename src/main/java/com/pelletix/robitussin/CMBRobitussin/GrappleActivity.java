/*
 * Shows a web page behind a splash image or an optional intro video, and removes those layers once
 * loading is done. onCreate wires the views and listeners. If the video asset opens, it also
 * builds a MediaPlayer. surfaceCreated then prepares the player, and playback starts only after
 * both the prepared flag and the size flag are set, in either order. The video view is hidden only
 * when videoDone and pageLoaded have both been reached, by VideoCompletionListener or
 * WebPageClient, whichever runs second. Lifecycle, key, menu and intent events are forwarded to
 * the static WebViewController, and activity results go to handlers registered by request code.
 */
package com.pelletix.robitussin.CMBRobitussin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.webview.ActivityResultHandler;
import app.webview.WebViewController;

import java.io.IOException;
import java.util.HashMap;

public class GrappleActivity extends Activity implements
        SurfaceHolder.Callback {

    /**
     * Maps each request code to its handler. Registering the same code again replaces the earlier
     * handler. The map is cleared and nulled in onDestroy.
     */
    private HashMap<Integer, ActivityResultHandler> requestHandlers;

    ImageView splashView;
    SurfaceView videoView;

    /**
     * Set by WebPageClient when a page finishes while the video is not done.
     * VideoCompletionListener reads it to decide whether it may hide the video itself.
     */
    boolean pageLoaded;
    boolean videoDone;

    /**
     * videoSized becomes true on the first non-zero video size, and prepared becomes true once the
     * player is prepared. Whichever listener sets the second flag starts playback.
     */
    boolean videoSized;
    boolean prepared;

    MediaPlayer player;
    /**
     * True when video.3gp could not be opened. onStart then shows the splash image instead.
     */
    private boolean noVideo;
    /**
     * True from onCreate until the first onStart. Later starts only reopen the analytics session
     * instead of initialising again.
     */
    private boolean firstStart;

    /**
     * Opened in onCreate and closed in onDestroy. Its offset and length are read in
     * surfaceCreated.
     */
    private AssetFileDescriptor videoFile;

    Animation fadeAnimation;

    private SurfaceHolder holder;

    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            if (noVideo) {
                // The view background is filled with the colour of the splash bitmap's top-left
                // pixel, so any area the scaled image leaves uncovered matches its edge. The cast
                // assumes the drawable is a bitmap.
                BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.splash);
                int color = bd.getBitmap().getPixel(0, 0);
                splashView.setBackgroundColor(color);
                splashView.setImageResource(R.drawable.splash);
            }
            // run() is called directly rather than start(), so WebViewController.init completes on
            // this thread before firstStart is cleared.
            new LoaderThread(this).run();

            firstStart = false;
        } else {
            WebViewController.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        pageLoaded = false;
        videoDone = false;

        // Stores the layout's WebView in a static field of WebViewController before any controller
        // call below.
        WebViewController.webView = findViewById(R.id.webview);

        videoView = findViewById(R.id.SurfaceView01);
        splashView = findViewById(R.id.ImageView01);

        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.animation);
        // When the fade ends, the listener hides the splash view.
        fadeAnimation.setAnimationListener(new SplashAnimationListener(this));

        firstStart = true;

        //Set up video if it exists
        try {
            // An IOException, for example when the asset is absent, leaves videoFile null and
            // selects the no-video path.
            videoFile = getAssets().openFd("video.3gp");
        } catch (IOException e) {
            videoFile = null;
        }

        if (videoFile == null) {
            videoView.setVisibility(View.GONE);
            noVideo = true;
        } else {

            holder = videoView.getHolder();
            // Player setup waits for surfaceCreated, because the player needs the surface to
            // display on.
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // No data source is set here; surfaceCreated sets it once the surface exists.
            player = new MediaPlayer();
            player.setOnCompletionListener(new VideoCompletionListener(this));
            player.setOnPreparedListener(new VideoPreparedListener(this));
            player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
        }

        WebViewController.webView.setWebViewClient(new WebPageClient(this));

        requestHandlers = new HashMap<Integer, ActivityResultHandler>();
    }

    /**
     * A second call finds player null and does nothing. It is reached from pause, destroy,
     * completion and page finish.
     */
    final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Clears both readiness flags, so any later playback needs both the prepared and the size
     * event again.
     */
    private void resetFlags() {
        prepared = false;
        videoSized = false;
    }

    private void startPlayback() {
        player.start();
    }

    private void setupWebView() {
        WebViewController.webView.setWebViewClient(new WebPageClient(this));

    }

    /**
     * Registers the handler under each request code it reports. A null array registers nothing.
     */
    public final void registerHandler(ActivityResultHandler activityResultHandler) {
        int[] codes = activityResultHandler.getIntentRequestCodes();
        if (codes != null) {
            for (int code : codes) {
                requestHandlers.put(code, activityResultHandler);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The null check covers results that arrive after onDestroy has nulled the map. Codes with
        // no handler are ignored.
        if (requestHandlers != null && requestHandlers.containsKey(requestCode)) {
            ActivityResultHandler ah = requestHandlers.get(requestCode);
            ah.process(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WebViewController.configChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestHandlers.clear();
        requestHandlers = null;
        WebViewController.destroy();
        releasePlayer();
        resetFlags();
        // Closes the asset descriptor. An IOException on close is ignored.
        if (videoFile != null) {
            try {
                videoFile.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is reported as not consumed, and neither the controller nor the default
        // handling sees it.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return false;
        }

        // When the controller takes the key, false is returned and super is skipped, so the
        // default back behaviour does not run.
        if (WebViewController.handleBackKey(keyCode, event)) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WebViewController.handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewController.pause();
        // The player is built only in onCreate, so after a pause the video does not come back on
        // resume: it ends as if completed.
        if (player != null) {
            new VideoCompletionListener(this).onCompletion(player);
        }
        releasePlayer();
        resetFlags();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        WebViewController.prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewController.resume();
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onStop() {
        // The controller is stopped before super.onStop.
        WebViewController.stop();
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // player is null when there is no video or after a pause has released it.
        if (player != null) {
            try {
                // The offset and length limit playback to the asset's own bytes within the file
                // descriptor.
                player.setDataSource(videoFile.getFileDescriptor(),
                        videoFile.getStartOffset(), videoFile.getLength());
                player.setDisplay(holder);
                // Synchronous prepare. Playback itself waits for the prepared and size listeners.
                player.prepare();
            } catch (IllegalArgumentException e) {
                // Failures are printed and the video ends as if completed. Page loading and the
                // splash fade still go ahead.
                e.printStackTrace();
                new VideoCompletionListener(this).onCompletion(player);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                new VideoCompletionListener(this).onCompletion(player);
            } catch (IOException e) {
                e.printStackTrace();
                new VideoCompletionListener(this).onCompletion(player);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
