/*
 * Runs a full-screen drum pad screen: nine pads play one-shot samples and three loop buttons
 * toggle endlessly repeating backing tracks, all through one SoundPool. onCreate hides the system
 * bars, wires every pad and loop button to the same touch listener, loads the twelve ogg assets
 * into the pool, sizes the title and pads from the screen metrics and starts the banner and
 * interstitial ad loads. onTouch then plays sounds and swaps pad images on press and release. The
 * play_loop flags and the stored stream IDs let loopSoundStop silence whichever loop is running.
 * onPause stops the loops and resets that state, and onDestroy releases the pool, so no sound may
 * be played after it.
 */
package com.mivatra.drumpadclassic;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Created in onCreate before any loadSound call, since loadSound loads into it; released in
     * onDestroy.
     */
    SoundPool pad_sound;
    /**
     * loop1..loop3 and s1..s9 are sound IDs returned by SoundPool.load, or -1 when an asset failed
     * to open. The *_streamID fields hold the stream IDs that play returned for the loops, and
     * stop needs those stream IDs.
     */
    int loop1, loop2, loop3, s1, s2, s3, s4, s5, s6, s7, s8, s9, loop1_streamID, loop2_streamID, loop3_streamID;
    /**
     * Each is 0 or 1, and at most one is 1, marking the loop currently playing; onTouch toggles
     * them and onPause clears them all.
     */
    int play_loop1 = 0, play_loop2 = 0, play_loop3 = 0;
    AssetManager mAssetManager;
    private int currentApiVersion;
    ImageView title, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_loop1, btn_loop2, btn_loop3, btn_white;
    /**
     * Filled from the default display's metrics in onCreate and used only there to size the title
     * and pads.
     */
    float dpi, pxHeight, pxWidth;

    /**
     * Requested once in onCreate and shown from onTouch once it has finished loading.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        currentApiVersion = Build.VERSION.SDK_INT;
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // IMMERSIVE_STICKY and the related layout flags exist from API 19, so older devices only
        // get the FLAG_FULLSCREEN window flag set above.
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener (
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // When the system bars come back, for example after a swipe from the
                            // screen edge, the fullscreen bit is cleared in the new visibility;
                            // reapplying the same flags hides them again.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });
        }

        btn_loop1 = findViewById(R.id.btn_loop1);
        // Every pad and loop button shares this activity as its touch listener, and onTouch tells
        // them apart by view ID.
        btn_loop1.setOnTouchListener(this);

        btn_loop2 = findViewById(R.id.btn_loop2);
        btn_loop2.setOnTouchListener(this);

        btn_loop3 = findViewById(R.id.btn_loop3);
        btn_loop3.setOnTouchListener(this);

        btn1 = findViewById(R.id.btn1);
        btn1.setOnTouchListener(this);

        btn2 = findViewById(R.id.btn2);
        btn2.setOnTouchListener(this);

        btn3 = findViewById(R.id.btn3);
        btn3.setOnTouchListener(this);

        btn4 = findViewById(R.id.btn4);
        btn4.setOnTouchListener(this);

        btn5 = findViewById(R.id.btn5);
        btn5.setOnTouchListener(this);

        btn6 = findViewById(R.id.btn6);
        btn6.setOnTouchListener(this);

        btn7 = findViewById(R.id.btn7);
        btn7.setOnTouchListener(this);

        btn8 = findViewById(R.id.btn8);
        btn8.setOnTouchListener(this);

        btn9 = findViewById(R.id.btn9);
        btn9.setOnTouchListener(this);

        title = findViewById(R.id.title);

        // At most six streams play at once. When the pool is full, SoundPool makes room by
        // stopping the lowest-priority stream. Loops are played at priority 2 against 1 for pads,
        // so pad hits give way before a running loop does.
        pad_sound = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);

        // mAssetManager must be set before the loadSound calls, because each one opens its file
        // through it.
        mAssetManager = getAssets();
        // Loading is asynchronous, so a pad tapped before its sample finishes decoding may stay
        // silent.
        loop1 = loadSound("loop1.ogg");
        loop2 = loadSound("loop2.ogg");
        loop3 = loadSound("loop3.ogg");
        s1 = loadSound("s1.ogg");
        s2 = loadSound("s2.ogg");
        s3 = loadSound("s3.ogg");
        s4 = loadSound("s4.ogg");
        s5 = loadSound("s5.ogg");
        s6 = loadSound("s6.ogg");
        s7 = loadSound("s7.ogg");
        s8 = loadSound("s8.ogg");
        s9 = loadSound("s9.ogg");

        Display currentDisplay = getWindowManager().getDefaultDisplay(); //A Display gives you information about a physical screen or a logical display
        DisplayMetrics metrics = new DisplayMetrics(); //A DisplayMetrics exposes a bunch of common display metrics one might want to know, in a convenient package.
        currentDisplay.getMetrics(metrics); //fills in the DisplayMetrics object passed as the parameter
        dpi = metrics.densityDpi;
        pxHeight = metrics.heightPixels;
        pxWidth = metrics.widthPixels;
        Log.d("DPI:",Float.toString(dpi));
        // Worked example for the else branch: 480 dpi and a 1920 px height give 0.25, and times
        // 4.5 that is 1.125. The title becomes (int)(85/1.125)=75 by (int)(280/1.125)=248 dp,
        // which at density 3.0 is 225 by 744 px.
        double hd_dpi = dpi / pxHeight;
        double pixelDivider = 3.3;

        // Screens under 245 dpi and under 860 px tall take a smaller factor and a larger divider.
        // For example, 240 dpi at 800 px gives 0.3×4.3=1.29 and a 65 dp title height, and a 480 px
        // wide screen gets pads of (int)(480/3.5)=137 px.
        if (dpi < 245 && pxHeight < 860){
            hd_dpi = hd_dpi * 4.3;
            pixelDivider = 3.5;
        } else {
            hd_dpi = hd_dpi * 4.5;
        }

        int titleHeight = (int) (85 / hd_dpi);
        int titleWidth = (int) (280 / hd_dpi);

        // titleHeight and titleWidth are in dp, so applyDimension multiplies them by the display
        // density to get pixels; the int casts truncate at each step.
        int tHeightPX = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, titleHeight, getResources().getDisplayMetrics()
        );

        int tWidthPX = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, titleWidth, getResources().getDisplayMetrics()
        );

        // Changing the layout params in onCreate needs no requestLayout call, because the first
        // layout pass has not run yet.
        title.getLayoutParams().width = tWidthPX;
        title.getLayoutParams().height = tHeightPX;

        // Pads are square, with a side of pxWidth/pixelDivider in raw pixels; for example, 1080 px
        // wide with the default 3.3 gives (int)327.27=327 px.
        btn_loop1.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn_loop1.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn_loop2.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn_loop2.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn_loop3.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn_loop3.getLayoutParams().height = (int) (pxWidth /pixelDivider);

        btn1.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn1.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn2.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn2.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn3.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn3.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn4.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn4.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn5.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn5.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn6.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn6.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn7.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn7.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn8.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn8.getLayoutParams().height = (int) (pxWidth /pixelDivider);
        btn9.getLayoutParams().width = (int) (pxWidth /pixelDivider);
        btn9.getLayoutParams().height = (int) (pxWidth /pixelDivider);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // A single interstitial request is made here, and onTouch shows the ad once isLoaded
        // reports true.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with ACTION_MASK strips the pointer index from multi-touch actions. A second
        // finger's POINTER_DOWN or POINTER_UP therefore lands in the same cases as DOWN and UP.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                switch(v.getId()) {

                    // Each pad plays its sample once at full volume on both channels, with
                    // priority 1, no loop and normal rate. It then shows the white pressed image
                    // until the matching up event.
                    case R.id.btn1:
                        pad_sound.play(s1, 1, 1, 1, 0, 1);
                        btn1.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn2:
                        pad_sound.play(s2, 1, 1, 1, 0, 1);
                        btn2.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn3:
                        pad_sound.play(s3, 1, 1, 1, 0, 1);
                        btn3.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn4:
                        pad_sound.play(s4, 1, 1, 1, 0, 1);
                        btn4.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn5:
                        pad_sound.play(s5, 1, 1, 1, 0, 1);
                        btn5.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn6:
                        pad_sound.play(s6, 1, 1, 1, 0, 1);
                        btn6.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn7:
                        pad_sound.play(s7, 1, 1, 1, 0, 1);
                        btn7.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn8:
                        pad_sound.play(s8, 1, 1, 1, 0, 1);
                        btn8.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn9:
                        pad_sound.play(s9, 1, 1, 1, 0, 1);
                        btn9.setImageResource(R.drawable.btn_white);
                        break;

                    case R.id.btn_loop1:
                        // Starting a loop first stops every loop stream, then records the new
                        // stream ID, sets only this loop's flag and shrinks only this button to
                        // 0.9 scale. At most one loop plays and shows as pressed, and a second
                        // press on the active loop takes the else branch and turns it off.
                        if(play_loop1 == 0){
                            loopSoundStop();
                            // loopSoundStop needs the returned stream ID, not the sound ID loop1,
                            // to end this loop.
                            loop1_streamID = pad_sound.play(loop1, 1, 1, 2, -1, 1);
                            //Last param "rate" plays at a playback rate of 1 (normal pitch); loop -1 repeats forever
                            play_loop1 = 1;
                            play_loop2 = 0;
                            play_loop3 = 0;
                            btn_loop1.setScaleX(0.9f);
                            btn_loop1.setScaleY(0.9f);
                            btn_loop2.setScaleX(1);
                            btn_loop2.setScaleY(1);
                            btn_loop3.setScaleX(1);
                            btn_loop3.setScaleY(1);
                        }else{
                            // Turning off the active loop calls the shared stop, which also stops
                            // the other two stored streams. Those were already stopped when this
                            // loop started, so only this one goes silent.
                            loopSoundStop();
                            btn_loop1.setScaleX(1);
                            btn_loop1.setScaleY(1);
                            play_loop1 = 0;
                        }
                        break;

                    case R.id.btn_loop2:
                        if(play_loop2 == 0){
                            loopSoundStop();
                            loop2_streamID = pad_sound.play(loop2, 1, 1, 2, -1, 1);
                            //Last param "rate" plays at a playback rate of 1 (normal pitch); loop -1 repeats forever
                            play_loop1 = 0;
                            play_loop2 = 1;
                            play_loop3 = 0;
                            btn_loop2.setScaleX(0.9f);
                            btn_loop2.setScaleY(0.9f);
                            btn_loop1.setScaleX(1);
                            btn_loop1.setScaleY(1);
                            btn_loop3.setScaleX(1);
                            btn_loop3.setScaleY(1);
                        }else{
                            loopSoundStop();
                            btn_loop2.setScaleX(1);
                            btn_loop2.setScaleY(1);
                            play_loop2 = 0;
                        }
                        break;

                    case R.id.btn_loop3:
                        if(play_loop3 == 0){
                            loopSoundStop();
                            loop3_streamID = pad_sound.play(loop3, 1, 1, 2, -1, 1);
                            //Last param "rate" plays at a playback rate of 1 (normal pitch); loop -1 repeats forever
                            play_loop1 = 0;
                            play_loop2 = 0;
                            play_loop3 = 1;
                            btn_loop3.setScaleX(0.9f);
                            btn_loop3.setScaleY(0.9f);
                            btn_loop1.setScaleX(1);
                            btn_loop1.setScaleY(1);
                            btn_loop2.setScaleX(1);
                            btn_loop2.setScaleY(1);
                        }else{
                            loopSoundStop();
                            btn_loop3.setScaleX(1);
                            btn_loop3.setScaleY(1);
                            play_loop3 = 0;
                        }
                        break;
                }
                break;
            // Loop buttons have no case here because their state changes only on press; only the
            // nine pads swap back from the white image.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                switch(v.getId()) {

                    // Restores the pad's resting drawable in place of btn_white. The drawable
                    // names in this switch do not follow the pad numbers one to one, so keep the
                    // pairing as written when editing.
                    case R.id.btn1:
                        btn1.setImageResource(R.drawable.btn1);
                        break;

                    case R.id.btn2:
                        btn2.setImageResource(R.drawable.btn3);
                        break;

                    case R.id.btn3:
                        btn3.setImageResource(R.drawable.btn4);
                        break;

                    case R.id.btn4:
                        btn4.setImageResource(R.drawable.btn2);
                        break;

                    case R.id.btn5:
                        btn5.setImageResource(R.drawable.btn6);
                        break;

                    case R.id.btn6:
                        btn6.setImageResource(R.drawable.btn7);
                        break;

                    case R.id.btn7:
                        btn7.setImageResource(R.drawable.btn5);
                        break;

                    case R.id.btn8:
                        btn8.setImageResource(R.drawable.btn8);
                        break;

                    case R.id.btn9:
                        btn9.setImageResource(R.drawable.btn9);
                        break;
                }
                break;

        }

        // This check runs for every touch event on any pad or loop button, so the interstitial
        // appears on the first press or release after its load finishes.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        // Consuming ACTION_DOWN is also what makes the view deliver the later UP events that
        // restore the pad images.
        return true; //return true to keep getting coordinates
    }

    /**
     * Opens an asset by name, hands its descriptor to the pool and returns the new sound ID. If
     * the open fails, it logs the error, shows a toast and returns -1 instead of a sound ID.
     */
    private int loadSound(String fileName) {
        AssetFileDescriptor afd;
        try {
            // openFd works only for assets stored uncompressed in the package and throws
            // IOException otherwise, which lands in the catch below.
            afd = mAssetManager.openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Load failed " + fileName, Toast.LENGTH_SHORT).show();
            Log.d("FAILED", "Load failed " + fileName);
            return -1;
        }
        int soundID = pad_sound.load(afd, 1); //The priority is ignored for now
        try {
            afd.close(); //The pool keeps its own copy of the descriptor
        } catch (IOException e) {
            // A failed close is only logged; the sound ID from load is still returned.
            e.printStackTrace();
        }
        return soundID;
    }

    @Override
    protected void onPause() {
        super.onPause();
        btn_loop3.setScaleX(1);
        btn_loop3.setScaleY(1);
        btn_loop1.setScaleX(1);
        btn_loop1.setScaleY(1);
        btn_loop2.setScaleX(1);
        btn_loop2.setScaleY(1);
        play_loop1 = 0;
        play_loop2 = 0;
        play_loop3 = 0;
        loopSoundStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pad_sound.release();
    }

    /**
     * Stops all three recorded loop streams. Stopping a stream ID that is no longer playing, or
     * the initial 0, has no effect, so callers need not know which loop is active.
     */
    void loopSoundStop(){
        pad_sound.stop(loop1_streamID);
        pad_sound.stop(loop2_streamID);
        pad_sound.stop(loop3_streamID);
    }
}
