/*
 * Stand-in for com.github.jrejaud.viewpagerindicator2.CirclePageIndicator (ViewPagerIndicator2,
 * not served): draws one circle per page of the pager's adapter in a centred row, the current
 * page filled and the others stroked, and redraws when the page changes.
 */
package com.github.jrejaud.viewpagerindicator2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library takes radius and colours from its styled attributes. This stub ignores attrs
        // beyond View and always draws a 3dp dark grey circle.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mFill.setColor(Color.DKGRAY);
        mStroke.setColor(Color.DKGRAY);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(mRadius / 3);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float step = mRadius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, mRadius, i == mViewPager.getCurrentItem() ? mFill : mStroke);
        }
    }
}
