package com.mivatra.drumpadclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundPoolShadow.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SoundPoolShadow pool = Shadow.extract(activity.pad_sound);

    private int sound(String name) throws IOException {
        return (int) activity.getAssets().openFd(name).getStartOffset();
    }

    // Job 1: open the pad screen.

    @Test
    public void opensFullScreenWithEverySoundAndSizesASmallScreen() throws IOException {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        int[] ids = {activity.loop1, activity.loop2, activity.loop3, activity.s1, activity.s2, activity.s3,
                activity.s4, activity.s5, activity.s6, activity.s7, activity.s8, activity.s9};
        String[] names = {"loop1", "loop2", "loop3", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], sound(names[i] + ".ogg"), ids[i]);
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
        for (View v : new View[] {activity.btn_loop1, activity.btn_loop2, activity.btn_loop3, activity.btn1,
                activity.btn2, activity.btn3, activity.btn4, activity.btn5, activity.btn6, activity.btn7,
                activity.btn8, activity.btn9}) {
            assertEquals(button, v.getLayoutParams().width);
            assertEquals(button, v.getLayoutParams().height);
        }
        assertEquals(titleWidth, activity.title.getLayoutParams().width);
        assertEquals(titleHeight, activity.title.getLayoutParams().height);
    }
}
