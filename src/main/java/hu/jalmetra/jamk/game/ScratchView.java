/*
 * Shows a picture under an opaque surface bitmap and makes that surface transparent along the
 * finger's path. coverSurface builds the surface at the view's size and paints surfaceDrawable
 * onto it. It runs both when the drawable is set and when the size changes, so either may come
 * first, but until the view has a size there is no surface. onTouchEvent draws CLEAR-mode strokes
 * into the surface's canvas. onDraw then paints the picture first and the surface over it, so the
 * cleared strokes reveal the picture.
 */
package hu.jalmetra.jamk.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: the task's picture under a scratch surface, which the player's finger clears.
 */
public class ScratchView extends View {

    /**
     * CLEAR mode makes every pixel the stroke covers fully transparent, instead of adding colour.
     */
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable surfaceDrawable;
    private Bitmap picture;
    private Bitmap surface;
    private Canvas surfaceCanvas;
    private float lastX, lastY;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        // Round caps and joins keep the short segments between touch events joined without gaps or
        // corners. The width below is 24 dp in pixels, for example 72 px at density 3.
        eraser.setStrokeJoin(Paint.Join.ROUND);
        // a finger's width
        eraser.setStrokeWidth(24 * context.getResources().getDisplayMetrics().density);
    }

    public void setScratchSurfaceDrawable(Drawable drawable) {
        surfaceDrawable = drawable;
        coverSurface();
    }

    /**
     * The picture under the surface, turned by 90 degrees where rotate is true.
     */
    public void setBackgroundBitmap(Bitmap bitmap, boolean rotate) {
        if (bitmap != null && rotate) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // A 90-degree turn swaps width and height. onDraw scales the picture to the view's
            // bounds either way.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // A null picture is allowed; onDraw then draws only the surface.
        picture = bitmap;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        coverSurface();
    }

    private void coverSurface() {
        // Before layout the size is 0, and createBitmap rejects a zero width or height. The
        // surface is therefore built later, from onSizeChanged.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // A new surface each time, so a resize or a new drawable restores the full cover and drops
        // any earlier scratching.
        surface = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        surfaceCanvas = new Canvas(surface);
        // Without a drawable the new surface stays fully transparent, so the whole picture shows.
        if (surfaceDrawable != null) {
            surfaceDrawable.setBounds(0, 0, getWidth(), getHeight());
            surfaceDrawable.draw(surfaceCanvas);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null) {
            // With a null source rect the whole picture is stretched to fill the view, without
            // keeping its aspect ratio.
            canvas.drawBitmap(picture, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (surface != null) {
            // Drawn second, so the surface covers the picture wherever it has not been cleared.
            canvas.drawBitmap(surface, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the scroll view around the card must not take the drag over
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                // Returning true for the down event is what makes the view receive the moves and
                // the up that follow. The down itself erases nothing.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (surfaceCanvas != null) {
                    // Clears the segment from the previous point to this one. Handling ACTION_UP
                    // too clears the last stretch. Before a surface exists, the points are only
                    // tracked.
                    surfaceCanvas.drawLine(lastX, lastY, x, y, eraser);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
