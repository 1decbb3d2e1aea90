// Replacement for the timeline library's marker view (not served here): a plain View drawing a
// vertical line with a round marker for a stop.
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class c extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public c(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimelineType(int type) {
        invalidate();
    }

    public void setTimelineAlignment(int alignment) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(getWidth(), getHeight()) / 4f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(r / 2);
        canvas.drawLine(x, 0, x, getHeight(), paint);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        canvas.drawCircle(x, y, r, paint);
    }
}
