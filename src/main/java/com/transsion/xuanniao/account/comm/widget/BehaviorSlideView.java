/*
 * Drives a horizontal slider in which a child with id slideBlock is dragged by ViewDragHelper
 * between the start and end padding. A progress bar follows the block's centre, and a
 * SlideListener receives positions and, on release, the fraction travelled. Touch interception and
 * handling both go through the helper, and computeScroll advances the settle animations started by
 * slideBack or showError. showError swaps in the error drawables and blocks dragging until the
 * block has settled back at the start. resetNormal then restores the normal look, either when the
 * drag state reaches IDLE or from a delayed post if no animation was needed.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.customview.widget.ViewDragHelper;

import com.transsion.xuanniao.account.R;

import util.Logger;

public class BehaviorSlideView extends FrameLayout {
    public ImageView slideBlock;
    public ProgressBar progressBar;
    public ViewDragHelper dragHelper;
    /**
     * While true, tryCaptureView refuses drags; only resetNormal clears it.
     */
    public boolean hasError = false;
    public int dragState = ViewDragHelper.STATE_IDLE;
    public SlideListener slideListener;
    public boolean dragEnabled = true;

    public BehaviorSlideView(@NonNull Context context) {
        this(context, null);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void slideBack() {
        if (dragHelper != null) {
            // This only starts the animation. computeScroll must keep settling it, and invalidate
            // sets that off.
            dragHelper.smoothSlideViewTo(slideBlock, getPaddingStart(), 0);
            invalidate();
        }
    }

    public void showError() {
        hasError = true;
        if (progressBar != null) {
            progressBar.setProgressDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.xn_behavior_progress_error));
        }
        if (slideBlock != null) {
            slideBlock.setImageResource(R.drawable.xn_slide_block_error);
            if (dragHelper != null) {
                // Returns false when the block already sits at the start. In that case no settle
                // runs and no IDLE change will follow to clear the error.
                boolean continueSliding = dragHelper.smoothSlideViewTo(slideBlock, getPaddingStart(), 0);
                Logger.log("resetWithError continueSliding = " + continueSliding);
                if (continueSliding) {
                    invalidate();
                } else {
                    // Fallback reset after one second. The hasError check skips it if the error
                    // was already cleared.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hasError) {
                                resetNormal();
                            }
                        }
                    }, 1000L);
                }
            }
        }
    }

    public void setDragEnable(boolean enable) {
        dragEnabled = enable;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs every frame, including settle animations that never pass through
        // clampViewPositionHorizontal, so the progress bar and listener track the block then too.
        // It expects slideBlock to have been found in onFinishInflate.
        int left = slideBlock.getLeft();
        int width = slideBlock.getWidth();
        int parentWidth = getWidth();
        if (progressBar != null) {
            // Gives the block centre as a percentage of the full width: left 120, block 80, parent
            // 400 gives (120 + 40) * 100 / 400 = 40.
            progressBar.setProgress((left + width / 2) * 100 / parentWidth);
        }
        if (slideListener != null) {
            slideListener.onSlide(left);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        slideBlock = findViewById(R.id.slideBlock);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always returns true so the later events of the gesture keep reaching the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // True while a settle is still moving the block; invalidate schedules the next frame,
        // which calls back here.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public final void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The helper divides its touch slop by 0.2, so a drag starts only after five times the
        // usual slop.
        dragHelper = ViewDragHelper.create(this, 0.2f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == slideBlock && !hasError && dragEnabled;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                int width = slideBlock.getWidth();
                int parentWidth = getWidth();
                int minLeft = getPaddingStart();
                // The block may move from the start padding to where its right edge meets the end
                // padding. For a parent of 400, padding of 10 on each side and a block of 80, left
                // stays within 10 to 310.
                int maxLeft = parentWidth - getPaddingEnd() - width;
                if (left < minLeft) {
                    left = minLeft;
                } else if (left > maxLeft) {
                    left = maxLeft;
                }
                if (progressBar != null) {
                    progressBar.setProgress((left + width / 2) * 100 / parentWidth);
                }
                if (slideListener != null) {
                    // onSlide also fires from dispatchDraw, so the listener can receive the same
                    // position more than once.
                    slideListener.onSlide(left);
                }
                return left;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Pins the block to the top padding so the drag is horizontal only.
                return getPaddingTop();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                int left = releasedChild.getLeft();
                int totalWidth = getWidth();
                if (slideListener != null) {
                    // Reports left over the full width, not over the drag range: left 200 in a
                    // 400-pixel view gives 0.5. The listener then decides whether to slide back;
                    // without a listener the block always returns.
                    slideListener.onRelease(left * 1.0F / totalWidth);
                } else {
                    slideBack();
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                Logger.log("onViewDragStateChanged state = " + state);
                dragState = state;
                // Reaching IDLE after showError's slide back is the usual point where the error
                // look clears.
                if (state == ViewDragHelper.STATE_IDLE && hasError) {
                    resetNormal();
                }
            }
        });
    }

    public final void resetNormal() {
        hasError = false;
        if (progressBar != null) {
            progressBar.setProgressDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.xn_behavior_progress_normal));
        }
        if (slideBlock != null) {
            slideBlock.setImageResource(R.drawable.xn_slide_block_normal);
        }
    }

    public interface SlideListener {
        void onSlide(float left);
        void onRelease(float progress);
    }
}
