/*
 * Tests the drum pad screen under Robolectric, with SoundPoolShadow recording each load, play,
 * stop and release made through the activity's SoundPool. The shadow's _load returns the asset's
 * start offset as the sound id, so sound() can name the id a test expects. Each test starts from a
 * freshly set up activity held in the fields, touches pads through touch(), then checks the
 * recorded plays with lastPlay() and the pad images with image().
 */
package com.mivatra.drumpadclassic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundPoolShadow.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume. JUnit builds a new test instance
     * per test method, so no state carries over between tests.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final SoundPoolShadow pool = Shadow.extract(activity.pad_sound);

    private int sound(String name) throws IOException {
        // Same cast as the shadow's _load, so the result equals the sound id the activity was
        // given for this asset.
        return (int) activity.getAssets().openFd(name).getStartOffset();
    }

    private void touch(View v, int action) {
        // A single-pointer event at the origin with zero times; the action alone decides how the
        // pad's touch handling reacts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private int[] lastPlay() {
        // Each entry is {soundId, priority, loop}; with no recorded play the index is -1 and this
        // throws.
        return pool.plays.get(pool.plays.size() - 1);
    }

    private int image(ImageView v) {
        // Robolectric keeps the resource id a drawable was inflated from, so pad images can be
        // compared as ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    // Open the pad screen.

    @Test
    public void opensFullScreenWithEverySoundAndSizesASmallScreen() throws IOException {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        int[] ids = {activity.loop1, activity.loop2, activity.loop3, activity.s1, activity.s2, activity.s3,
                activity.s4, activity.s5, activity.s6, activity.s7, activity.s8, activity.s9};
        String[] names = {"loop1", "loop2", "loop3", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9"};
        // loads.get(i) pairs with ids[i], so this also requires the activity to load the sounds in
        // exactly this order.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], sound(names[i] + ".ogg"), ids[i]);
            // The recorded descriptor must already be invalid, which means it was closed after the
            // load.
            assertFalse(names[i], pool.loads.get(i).valid());
        }
        // 320x470 px at 160 dpi: factor 4.3 and divider 3.5.
        assertSizes(91, 191, 58);
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void sizesALargeDenseScreen() {
        assertSizes(373, 852, 258);
    }

    private void assertSizes(int button, int titleWidth, int titleHeight) {
        // All twelve pads are expected to be square, with width and height both equal to button.
        for (View v : new View[] {activity.btn_loop1, activity.btn_loop2, activity.btn_loop3, activity.btn1,
                activity.btn2, activity.btn3, activity.btn4, activity.btn5, activity.btn6, activity.btn7,
                activity.btn8, activity.btn9}) {
            assertEquals(button, v.getLayoutParams().width);
            assertEquals(button, v.getLayoutParams().height);
        }
        assertEquals(titleWidth, activity.title.getLayoutParams().width);
        assertEquals(titleHeight, activity.title.getLayoutParams().height);
    }

    // Stay full screen.

    @Test
    public void setsTheImmersiveFlagsAgainWhenTheBarsComeBack() {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // First the bars are hidden: the reported visibility has the fullscreen bit, and the
        // activity must leave the flags as they are.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        // A visibility of 0 means the bars are shown again, and the activity must restore the full
        // immersive flags saved above.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(flags, decor.getSystemUiVisibility());
    }

    // Hit a pad.

    @Test
    public void aPadPlaysItsSoundWhilePressedAndShowsItsIdleImageOnRelease() throws IOException {
        ImageView[] pads = {activity.btn1, activity.btn2, activity.btn3, activity.btn4, activity.btn5,
                activity.btn6, activity.btn7, activity.btn8, activity.btn9};
        // The idle image of a pad does not follow its index, for example btn2 is expected to show
        // R.drawable.btn3.
        int[] idle = {R.drawable.btn1, R.drawable.btn3, R.drawable.btn4, R.drawable.btn2, R.drawable.btn6,
                R.drawable.btn7, R.drawable.btn5, R.drawable.btn8, R.drawable.btn9};
        for (int i = 0; i < pads.length; i++) {
            assertEquals(idle[i], image(pads[i]));
            touch(pads[i], MotionEvent.ACTION_DOWN);
            assertEquals(i + 1, pool.plays.size());
            // Pads play at priority 1 with loop 0, which means a single play.
            assertArrayEquals(new int[] {sound("s" + (i + 1) + ".ogg"), 1, 0}, lastPlay());
            assertEquals(R.drawable.btn_white, image(pads[i]));
            touch(pads[i], MotionEvent.ACTION_UP);
            assertEquals(idle[i], image(pads[i]));
        }
        // A second finger lands on btn4 with pointer index 1 in the action bits: 5 | 1 << 8 = 261.
        // It must still play s4.
        touch(activity.btn4, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        assertArrayEquals(new int[] {sound("s4.ogg"), 1, 0}, lastPlay());
    }

    // Play a loop.

    @Test
    public void aLoopPlaysUntilAnotherStartsOrItIsPressedAgain() throws IOException {
        ImageView[] loops = {activity.btn_loop1, activity.btn_loop2, activity.btn_loop3};
        for (int i = 0; i < loops.length; i++) {
            touch(loops[i], MotionEvent.ACTION_DOWN);
            // Loops play at priority 2 with loop -1, which means repeat until stopped.
            assertArrayEquals(new int[] {sound("loop" + (i + 1) + ".ogg"), 2, -1}, lastPlay());
            // Stream ids are the play count, so starting loop i must stop stream i, the previous
            // loop's stream.
            assertTrue(i == 0 || pool.stops.contains(i));
            for (int j = 0; j < loops.length; j++) {
                assertEquals(i == j ? 0.9f : 1f, loops[j].getScaleX(), 0);
                assertEquals(i == j ? 0.9f : 1f, loops[j].getScaleY(), 0);
            }
        }
        // Pressing the active loop again stops its own stream 3 without a new play and releases
        // its pressed scale.
        touch(loops[2], MotionEvent.ACTION_DOWN);
        assertEquals(3, pool.plays.size());
        assertTrue(pool.stops.contains(3));
        assertEquals(1f, loops[2].getScaleX(), 0);
        assertEquals(1f, loops[2].getScaleY(), 0);
    }

    // Leave the screen.

    @Test
    public void pausingStopsTheLoopAndResetsTheLoopButtons() {
        touch(activity.btn_loop2, MotionEvent.ACTION_DOWN);
        controller.pause();
        // The loop was the first play, so its stream id is 1.
        assertTrue(pool.stops.contains(1));
        assertEquals(1f, activity.btn_loop2.getScaleX(), 0);
        assertEquals(1f, activity.btn_loop2.getScaleY(), 0);
        controller.resume();
        // After resume the same button must start the loop afresh (a second play) rather than stop
        // it.
        touch(activity.btn_loop2, MotionEvent.ACTION_DOWN);
        assertEquals(2, pool.plays.size());
        controller.pause().stop().destroy();
        assertTrue(pool.released);
    }

    // A sound that is missing from the assets.

    @Test
    public void aMissingSoundShowsAToastAndTheOtherPadsStillPlay() throws IOException {
        // loadSound is private and is called by reflection with an asset name that does not exist.
        int id = ReflectionHelpers.callInstanceMethod(activity, "loadSound", ClassParameter.from(String.class, "none.ogg"));
        assertEquals(-1, id);
        assertEquals("Load failed none.ogg", ShadowToast.getTextOfLatestToast());
        touch(activity.btn1, MotionEvent.ACTION_DOWN);
        assertArrayEquals(new int[] {sound("s1.ogg"), 1, 0}, lastPlay());
    }

    // Ads.

    @Test
    public void theInterstitialIsShownAtTheFirstTouch() {
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "mInterstitialAd");
        assertTrue(interstitial.isLoaded());
        touch(activity.btn5, MotionEvent.ACTION_DOWN);
        // InterstitialAd.show() clears isLoaded, so false here means the first pad touch showed
        // the interstitial.
        assertFalse(interstitial.isLoaded());
        assertSame(activity.findViewById(R.id.adView), ReflectionHelpers.getField(activity, "mAdView"));
    }
}
