/*
 * Keeps one Matrix as the image transform. onSizeChanged resets it to fit and centre the drawable.
 * The scale listener multiplies it around the pinch focus while tracking the total zoom, and
 * onTouchEvent adds one-finger drags between pinches.
 */
package myapps.com.livetranistatus;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view, then zooms it with two fingers (between 1x and the
 * maximum zoom) and drags it with one.
 */
public class ZoomableImageView extends ImageView {

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float lastX, lastY;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp keeps the total zoom in [1, maxZoom]. At zoom 2.5 with maxZoom 3, a
                // factor of 1.5 is cut to 1.2, giving 3. At zoom 1, a factor of 0.8 is raised to
                // 1.
                float factor = Math.max(1f / zoom, Math.min(maxZoom / zoom, detector.getScaleFactor()));
                zoom *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getDrawable() != null) {
            imageMatrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // Zoom is measured from the fitted size, so a refit resets it to 1.
            zoom = 1f;
            setImageMatrix(imageMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Panning is skipped while a pinch is in progress, so the two gestures do not add their
        // movements.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(imageMatrix);
        }
        // The position is stored on every event, including ACTION_DOWN, so the first move measures
        // from where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
