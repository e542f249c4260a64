/*
 * Stand-in for the signing pad library's view (not served by any registry). Written for this app
 * from the calls it makes: draws the strokes that touch makes and renders them as an opaque
 * picture (white ground, dark strokes).
 */
package de.letsdev.framework.signature_framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.letsdev.framework.signature_framework.listener.SigningViewListener;

public class SigningView extends View {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SigningViewListener mListener;
    private boolean mEmpty = true;

    public SigningView(Context context) {
        this(context, null);
    }

    public SigningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setSignatureViewListener(SigningViewListener listener) {
        mListener = listener;
    }

    /**
     * Erases all strokes and reports it to the listener.
     */
    public void clear() {
        mPath.reset();
        mEmpty = true;
        invalidate();
        if (mListener != null) {
            mListener.onClearView();
        }
    }

    /**
     * True until a stroke is drawn and again after clear().
     */
    public boolean isEmpty() {
        return mEmpty;
    }

    /**
     * The signature as a view-sized opaque bitmap: white ground, dark strokes.
     */
    public Bitmap renderingOfView() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keep scrolling parents from taking over the stroke
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPath.moveTo(event.getX(), event.getY());
                // a tap alone leaves a dot
                mPath.lineTo(event.getX(), event.getY());
                mEmpty = false;
                if (mListener != null) {
                    mListener.onStartDrawing();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(event.getX(), event.getY());
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }
}
