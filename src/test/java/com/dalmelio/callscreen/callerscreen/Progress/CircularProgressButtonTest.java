/*
 * Builds the button directly, with indeterminate mode on and a 200 by 60 layout, then tells the
 * states apart by the colour of the pixel at the centre of its drawing. That pixel lies inside the
 * fill at every morph step, because the inset never exceeds 70, so it reads the state colour.
 * Morphs are finished by advancing the main looper clock, which their animations run on.
 */
package com.dalmelio.callscreen.callerscreen.Progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** Each state is shown in its own colour; a progress set during the morph is applied at its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularProgressButtonTest {
    private CircularProgressButton button;

    @Before
    public void setUp() {
        button = new CircularProgressButton(RuntimeEnvironment.getApplication(), null);
        button.setIndeterminateProgressMode(true);
        button.layout(0, 0, 200, 60);
    }

    @Test
    public void theFourStatesAreShownApart() {
        int idle = centreColor();
        button.setProgress(40);
        endMorph();
        int progress = centreColor();
        button.setProgress(100);
        int complete = centreColor();
        button.setProgress(-1);
        int error = centreColor();
        assertEquals(4, new HashSet<>(Arrays.asList(idle, progress, complete, error)).size());
    }

    @Test
    public void aProgressSetDuringTheMorphIsAppliedWhenItEnds() {
        button.setProgress(100);
        int complete = centreColor();
        // From complete, 40 starts a morph, so the 100 that follows is only stored, and the centre
        // shows the progress colour until the morph ends.
        button.setProgress(40);
        button.setProgress(100);
        assertNotEquals(complete, centreColor());
        endMorph();
        assertEquals(100, button.getProgress());
        assertEquals(complete, centreColor());
    }

    private void endMorph() {
        // One second of looper time runs past the 300 ms morph.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int centreColor() {
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, 30);
    }
}
