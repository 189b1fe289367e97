/*
 * setProgress maps each value to one of the four state constants, which also index COLORS;
 * setState snaps mMorph to that state's end shape and starts or stops the spinner, and onDraw
 * paints from mState, mMorph, mAngle and mProgress. In indeterminate mode each entry into progress
 * from another state goes through morphToProgress instead, which animates mMorph while
 * mMorphingInProgress makes setProgress only record values. When the morph ends, its listener
 * clears the flag, sets PROGRESS and calls mStateManager.checkState.
 */
package com.dalmelio.callscreen.callerscreen.Progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

/**
 * A button that shows its state by its progress: 0 idle, 1-99 in progress, 100 complete and -1
 * error, each in its own colour. In progress it is a circle with a ring; in indeterminate mode it
 * morphs into that circle first, and the ring spins once the morph has ended.
 */
public class CircularProgressButton extends Button {
    private static final int IDLE = 0;
    private static final int PROGRESS = 1;
    private static final int COMPLETE = 2;
    private static final int ERROR = 3;
    /** Blue, orange, green and red: white text stays readable on each. */
    private static final int[] COLORS = {0xFF1E88E5, 0xFFEF6C00, 0xFF2E7D32, 0xFFC62828};

    /**
     * Shared by the fill and the ring, so onDraw sets style and colour before each shape.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StateManager mStateManager;
    private int mState = IDLE;
    private int mProgress;
    private boolean mIndeterminateProgressMode;
    /**
     * While true, setProgress only stores its value and onDraw draws neither ring nor text.
     */
    private boolean mMorphingInProgress;
    /** 0 is the full button, 1 the circle of the progress state. */
    private float mMorph;
    private float mAngle;
    private ValueAnimator mSpin;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Leaves the rounded shape painted in onDraw as the only background.
        setBackground(null);
        mStateManager = new StateManager(this);
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (mMorphingInProgress) {
            // Applied by mStateManager when the morph ends.
            return;
        }
        // The fixed values are checked first, so 0, 100 and -1 never start a morph; any other
        // value, even one outside 1 to 99, counts as progress.
        if (progress == 0) {
            setState(IDLE);
        } else if (progress == 100) {
            setState(COMPLETE);
        } else if (progress == -1) {
            setState(ERROR);
        } else if (mState != PROGRESS && mIndeterminateProgressMode) {
            morphToProgress();
        } else {
            setState(PROGRESS);
        }
    }

    private void setState(int state) {
        mState = state;
        // A direct state change jumps to the end shape without animating.
        mMorph = state == PROGRESS ? 1 : 0;
        if (state == PROGRESS && mIndeterminateProgressMode) {
            if (mSpin == null) {
                mSpin = ValueAnimator.ofFloat(0, 360).setDuration(1000);
                mSpin.setRepeatCount(ValueAnimator.INFINITE);
                mSpin.setInterpolator(new LinearInterpolator());
                mSpin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mAngle = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mSpin.start();
            }
        } else if (mSpin != null) {
            // Leaving progress, or entering it with indeterminate mode off, stops the spinner; the
            // null lets the next entry build a fresh one.
            mSpin.cancel();
            mSpin = null;
        }
        invalidate();
    }

    private void morphToProgress() {
        mMorphingInProgress = true;
        mStateManager.saveProgress(this);
        final OnAnimationEndListener listener = new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Cleared before setState so the button has left the deferred mode before
                // mStateManager.checkState runs.
                mMorphingInProgress = false;
                setState(PROGRESS);
                mStateManager.checkState(CircularProgressButton.this);
            }
        };
        ValueAnimator morph = ValueAnimator.ofFloat(0, 1).setDuration(300);
        morph.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMorph = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        morph.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        });
        morph.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Each side moves in by half the width-height difference times mMorph: for 200 by 60 at
        // mMorph 1 the inset is 70, leaving 60 by 60 with 30-radius corners, which is a circle.
        float inset = (width - height) / 2 * mMorph;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLORS[mMorphingInProgress ? PROGRESS : mState]);
        canvas.drawRoundRect(inset, 0, width - inset, height, height / 2, height / 2, mPaint);
        if (mState == PROGRESS && !mMorphingInProgress) {
            float stroke = height / 10;
            float radius = height / 2 - stroke;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.WHITE);
            // At height 60 the stroke is 6 and the radius 24, which keeps the ring inside the
            // 30-radius circle; the arc starts at the top when mAngle is 0 and sweeps 90 degrees
            // when indeterminate, otherwise mProgress times 3.6, so 144 degrees at 40.
            canvas.drawArc(width / 2 - radius, stroke, width / 2 + radius, height - stroke, mAngle - 90,
                    mIndeterminateProgressMode ? 90 : mProgress * 3.6f, false, mPaint);
        } else if (!mMorphingInProgress) {
            super.onDraw(canvas);
        }
    }
}
