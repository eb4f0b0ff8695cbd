/*
 * Robolectric tests for the slide-to-verify bar, the puzzle image view and the offline page. The
 * slider tests inflate the real layout into the activity and idle the main looper so the views
 * have sizes, then send synthetic touch sequences. The puzzle test lays out a view by hand and
 * captures the matrix passed to drawBitmap. A two-slot float array collects what the listener
 * under test reports.
 */
package com.transsion.xuanniao.account.comm.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.transsion.xuanniao.account.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SliderAndPageTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Both slots start at -1, so a value that is never reported fails the assertions.
     */
    private final float[] reported = {-1, -1};

    /**
     * Sends one DOWN at fromX, ten evenly spaced MOVEs and one UP at toX, all at y 10 with one
     * downTime; from 20 to 120 the moves go 30, 40, …, 120.
     */
    private static void drag(BehaviorSlideView slider, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10;
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /**
     * Samples pixel (10, 10) of the block's bitmap; the block drawable must be a BitmapDrawable at
     * least 11 px on each side.
     */
    private static int blockColor(BehaviorSlideView slider) {
        return ((BitmapDrawable) slider.slideBlock.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void sliderBlockDragsAndReportsWhereItWasLetGo() {
        activity.setContentView(R.layout.xn_view_behavior_slide);
        // Idling runs the layout pass; before it, the slider and block widths are 0.
        shadowOf(Looper.getMainLooper()).idle();
        BehaviorSlideView slider = activity.findViewById(R.id.behaviorSlide);
        slider.setSlideListener(new BehaviorSlideView.SlideListener() {
            @Override
            public void onSlide(float left) {
                reported[0] = left;
            }

            @Override
            public void onRelease(float progress) {
                reported[1] = progress;
            }
        });
        int width = slider.getWidth();
        // Starting the drag at half the block width presses on the block's centre, so the touch
        // lands on it.
        int half = slider.slideBlock.getWidth() / 2;

        drag(slider, half, half + 100);
        assertEquals(100, slider.slideBlock.getLeft());
        assertEquals(100, reported[0], 0);
        // Progress uses integer math on the block's centre: width 1000 and half 50 give (100 + 50)
        // * 100 / 1000 = 15, and onRelease reports 100 / 1000 = 0.1.
        assertEquals((100 + half) * 100 / width, slider.progressBar.getProgress());
        assertEquals(100f / width, reported[1], 0.0001);

        // Dragging past the right end clamps the block at width minus block width.
        drag(slider, 100 + half, width + 100);
        assertEquals(width - slider.slideBlock.getWidth(), slider.slideBlock.getLeft());
    }

    @Test
    public void sliderErrorBlocksDraggingUntilItClears() {
        activity.setContentView(R.layout.xn_view_behavior_slide);
        shadowOf(Looper.getMainLooper()).idle();
        BehaviorSlideView slider = activity.findViewById(R.id.behaviorSlide);
        int normal = blockColor(slider);

        // showError swaps the block image and ignores the drag, so the block stays at 0.
        slider.showError();
        assertNotEquals(normal, blockColor(slider));
        drag(slider, 10, 110);
        assertEquals(0, slider.slideBlock.getLeft());

        // After one second of looper time the error clears, the original image returns and the
        // same drag moves the block to 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(slider.hasError);
        assertEquals(normal, blockColor(slider));
        drag(slider, 10, 110);
        assertEquals(100, slider.slideBlock.getLeft());
    }

    @Test
    public void puzzleDrawsThePieceAtXAndReportsTapFractions() {
        BehaviorImageView image = new BehaviorImageView(activity);
        image.layout(0, 0, 300, 200);
        RectF clip = new RectF();
        image.clipPath.computeBounds(clip, true);
        // After a 300×200 layout the clip path's bounds cover the whole view.
        assertEquals(new RectF(0, 0, 300, 200), clip);
        image.setRadius(0);
        Bitmap piece = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A 600×400 background in a 300×200 view gives a scale of 0.5, and the y argument of 25
        // yields a yOffset of 50.
        image.setData(0, 25, piece, Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        assertEquals(0.5f, image.scale, 0);
        assertEquals(50f, image.yOffset, 0);

        // Robolectric's canvas draws no bitmap through a matrix, so the call itself is checked.
        float[] drawnAt = new float[9];
        image.setXPos(100);
        image.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                assertSame(piece, bitmap);
                matrix.getValues(drawnAt);
            }
        });
        // Row-major matrix values: scale 0.5 on both axes, x translation 100 from setXPos and y
        // translation 50 from yOffset.
        assertArrayEquals(new float[]{0.5f, 0, 100, 0, 0.5f, 50, 0, 0, 1}, drawnAt, 0);

        image.setClickListener((x, y) -> {
            reported[0] = x;
            reported[1] = y;
        });
        // A tap at (150, 50) in the 300×200 view is reported as fractions: 150/300 = 0.5 and
        // 50/200 = 0.25.
        image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 50, 0));
        assertEquals(0.5f, reported[0], 0);
        assertEquals(0.25f, reported[1], 0);
        // After setData with a first argument of 1 and no background, x stays 0.5; the tap at 30
        // would have given 0.1 if it had been reported.
        image.setData(1, 25, piece, null);
        image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 50, 0));
        assertEquals(0.5f, reported[0], 0);
    }

    @Test
    public void noWifiPageCoversTheContentOnceAndReloads() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        NoWifiPage page = new NoWifiPage(activity);
        page.setReload(() -> reported[0] = 1);
        // A second add leaves the content with one child, the page itself.
        page.addToActivity(activity);
        page.addToActivity(activity);
        assertEquals(1, content.getChildCount());
        assertSame(page, content.getChildAt(0));
        page.findViewById(R.id.reLoading).performClick();
        assertEquals(1, reported[0], 0);
        // Removing twice does not throw and empties the content.
        page.removeFromActivity(activity);
        page.removeFromActivity(activity);
        assertEquals(0, content.getChildCount());
    }
}
