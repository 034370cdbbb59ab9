/*
 * onSizeChanged rebuilds a closed path for the current size, and onDraw fills it in white before
 * the menu items draw on top. The view's own background is transparent, so only that shape shows.
 */
package com.quarolin.walkercoin.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** A bottom navigation bar whose top edge dips in the middle into a cradle for the FAB. */
public class CurvedBottomNavigationView extends BottomNavigationView {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cradleRadius;

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This converts 36 dp to pixels; at density 2 it gives 72.
        cradleRadius = 36 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        setBackgroundColor(Color.TRANSPARENT);
        // ViewGroups skip onDraw by default, and this flag makes it run.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float center = w / 2f;
        float r = cradleRadius;
        path.reset();
        path.moveTo(0, 0);
        // The cradle spans center±2r and is r deep. With width 1080 and r 72, the dip runs from x
        // 396 to x 684 and bottoms out at y 72 under x 540.
        path.lineTo(center - 2 * r, 0);
        path.cubicTo(center - r, 0, center - r, r, center, r);
        path.cubicTo(center + r, r, center + r, 0, center + 2 * r, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
        // The path is drawn before super, so items and icons paint above it.
        super.onDraw(canvas);
    }
}
