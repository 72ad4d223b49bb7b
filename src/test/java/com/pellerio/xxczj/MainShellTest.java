/*
 * Checks the main shell's bottom bar and its back key handling. The bar switches between the home
 * and person fragments, hiding one and showing the other on the same fragment manager, and tints
 * the selected icon. The plus button toggles the publish panel, hides the tab rows, and turns its
 * icon by an animation that angle() samples. Back must be pressed twice in a row before the screen
 * finishes.
 */
package com.pellerio.xxczj;

import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.fabu.AddArticleFragment;
import com.pellerio.xxczj.ui.home.HomeFragment;
import com.pellerio.xxczj.ui.person.PersonFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /** Tabs tint and keep their fragments; + opens and closes the publish panel with a 45° turn. */
    @Test
    public void bottomBarSwitchesTabsAndTogglesPublishPanel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ImageView home = main.findViewById(R.id.second_image), person = main.findViewById(R.id.third_image),
                plus = main.findViewById(R.id.fb_image);
        Fragment homeFrag = find(main, HomeFragment.class);
        assertTint(main, home, R.color.colorPrimary);
        assertTint(main, person, R.color.lightgray);

        main.findViewById(R.id.third_layout).performClick();
        TestSupport.idle();
        Fragment personFrag = find(main, PersonFragment.class);
        assertTrue(homeFrag.isHidden());
        assertFalse(personFrag.isHidden());
        assertTint(main, home, R.color.lightgray);
        assertTint(main, person, R.color.colorPrimary);

        main.findViewById(R.id.second_layout).performClick();
        TestSupport.idle();
        // assertSame shows that switching back reuses the first HomeFragment rather than creating
        // a new one.
        assertSame(homeFrag, find(main, HomeFragment.class));
        assertFalse(homeFrag.isHidden());
        assertTrue(personFrag.isHidden());

        plus.performClick();
        TestSupport.idle();
        Fragment panel = find(main, AddArticleFragment.class);
        assertFalse(panel.isHidden());
        assertTrue(homeFrag.isHidden());
        // While the panel is open the tab rows are made invisible, not gone, and they are visible
        // again once it closes.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.second_layout).getVisibility());
        assertEquals(45f, angle(plus.getAnimation()), 0.5f);

        plus.performClick();
        TestSupport.idle();
        assertTrue(panel.isHidden());
        assertFalse(homeFrag.isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.third_layout).getVisibility());
        assertEquals(0f, angle(plus.getAnimation()), 0.5f);
    }

    /** The first back only warns; a second within 2 s exits. */
    @Test
    public void backTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed (true) and only shows a toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再返回一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the first fragment of the given type, or fails the test when none is attached.
     */
    private static Fragment find(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Compares the icon's tint against the colour resource resolved from the activity's theme.
     */
    private static void assertTint(MainActivity main, ImageView image, int color) {
        assertEquals(main.getColor(color), image.getImageTintList().getDefaultColor());
    }

    /**
     * Samples the animation 1000 ms after a start time of 0, with 100×100 view and parent sizes so
     * that relative pivots resolve. The angle is read from the matrix as atan2(skewY, scaleX): a
     * 45° turn gives sin and cos both about 0.7071, so atan2 returns π/4, which is 45°.
     */
    private static float angle(Animation animation) {
        Transformation t = new Transformation();
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        animation.getTransformation(1000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }
}
