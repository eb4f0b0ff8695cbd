/*
 * Draws a puzzle image with a second bitmap laid over it at a movable horizontal position, clipped
 * to rounded corners. setData supplies both bitmaps and derives a scale and a vertical offset from
 * the puzzle bitmap and the width cached in layout. setXPos moves the overlay and redraws, and
 * onDraw paints the overlay after the puzzle. From Lollipop on, rounded clipping uses the view
 * outline; below it, draw uses a clip path, and layout rebuilds both for the current size through
 * setRadius. Touch releases are reported as fractions of the cached size, but only while mode is
 * 0.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.core.utils.ScreenUtil;

public class BehaviorImageView extends AppCompatImageView {
    public int radius;
    public Path clipPath;
    public RectF rect;
    public ViewOutlineProvider outlineProvider;
    /**
     * Starts at -1, so touches are not reported until setData sets mode 0.
     */
    public int mode = -1;
    public Bitmap bitmap;
    public Matrix matrix;
    public float xPos;
    public Paint paint;
    public float scale;
    public float yOffset;
    public int width;
    public int height;
    public ClickListener clickListener;

    public BehaviorImageView(@NonNull Context context) {
        this(context, null);
    }

    public BehaviorImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BehaviorImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRadius(int radius) {
        // Only a changed radius forces invalidateOutline below. The path is rebuilt on every call,
        // because layout calls this with an unchanged radius after a size change.
        boolean layoutDirty = this.radius != radius;
        this.radius = radius;
        if (clipPath == null) {
            clipPath = new Path();
        }
        if (rect == null) {
            rect = new RectF();
        }
        if (radius != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (outlineProvider == null) {
                    outlineProvider = new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // Reads the radius field when the outline is requested, so one
                            // provider serves every later radius value.
                            outline.setRoundRect(0, 0, BehaviorImageView.this.getWidth(), BehaviorImageView.this.getHeight(), BehaviorImageView.this.radius);
                        }
                    };
                }
                setOutlineProvider(outlineProvider);
                setClipToOutline(true);
            }
            // Uses the current size. Called from the constructor, the size is 0 by 0, and layout
            // calls again once the real size is known.
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A zero radius turns outline clipping off. The path is left as it was, and draw skips
            // it because it only clips when radius is above 0.
            setClipToOutline(false);
        }
        if (layoutDirty && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invalidateOutline();
        }
    }

    public void setData(int mode, float yOffset, Bitmap srcBitmap, Bitmap puzzleBitmap) {
        this.mode = mode;
        bitmap = srcBitmap;
        if (puzzleBitmap != null) {
            // Scale maps puzzle bitmap pixels to view pixels using the width cached in layout, so
            // setData must follow the first layout. For a 300-pixel view and a 600-pixel puzzle,
            // scale is 0.5.
            scale = width * 1.0f / puzzleBitmap.getWidth();
            // yOffset arrives as a percentage of the puzzle height and is turned into view pixels:
            // 20 percent of a 400-pixel puzzle at scale 0.5 gives 40.
            this.yOffset = yOffset / 100.0f * puzzleBitmap.getHeight() * scale;
            setImageBitmap(puzzleBitmap);
        } else {
            setImageBitmap(null);
        }
    }

    public void setXPos(float xPos) {
        this.xPos = xPos;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // setScale replaces the whole matrix before the translate, so each frame starts fresh.
            // The overlay shares the puzzle's scale, and xPos is already in view pixels.
            matrix.setScale(scale, scale);
            matrix.postTranslate(xPos, yOffset);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener != null && mode == 0) {
                // Coordinates are divided by the cached size, so a release at 150, 50 in a 300 by
                // 100 view reports 0.5, 0.5.
                clickListener.onClick(event.getX() / width, event.getY() / height);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Cached here for setData and onTouchEvent; the clip path is rebuilt for the new size.
        width = r - l;
        height = b - t;
        setRadius(radius);
    }

    @Override
    public void draw(Canvas canvas) {
        boolean save = false;
        // Below Lollipop there is no outline clipping, so the path from setRadius clips the whole
        // draw and restore undoes it afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && radius > 0) {
            save = true;
            canvas.save();
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        if (save) {
            canvas.restore();
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        setRadius(ScreenUtil.dip2px(6.0F));
    }

    public interface ClickListener {
        void onClick(float xPercent, float yPercent);
    }
}
