/*
 * Stand-in for io.netopen.hotbitmapgg.library.view.RingProgressBar (hotbitmapgg's RingProgressBar,
 * not served): a background ring with an arc from the top for progress / max.
 */
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library reads ring colour, progress colour and ring width from its styled
        // attributes. This stub ignores them and fixes an 8dp light grey ring with a blue arc.
        float width = 8 * getResources().getDisplayMetrics().density;
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(width);
        mRing.setColor(Color.LTGRAY);
        mArc.setStyle(Paint.Style.STROKE);
        mArc.setStrokeWidth(width);
        mArc.setColor(Color.rgb(0, 120, 215));
    }

    /**
     * A maximum below 1 is raised to 1.
     */
    public void setMax(int max) {
        mMax = Math.max(1, max);
        invalidate();
    }

    /**
     * Kept within 0..max.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRing.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mBounds, mRing);
        canvas.drawArc(mBounds, -90, 360f * mProgress / mMax, false, mArc);
    }
}
