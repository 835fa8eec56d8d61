package com.xd.sdk.support.tap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation for custom gif view
 */

public class TTMGifView extends View {

    /**
     * Null until setMovie or setMovieResource runs; onDraw draws nothing and onMeasure falls back
     * to the suggested minimum size while it is null.
     */
    private Movie mMovie;
    /**
     * Uptime at which movie time zero falls; 0 means not started, so the first running draw sets
     * it to the current uptime.
     */
    private long mMovieStart;
    private int mCurrentAnimationTime = 0;
    /**
     * Position for drawing animation frames in the center of the view.
     */
    private float mLeft;
    private float mTop;
    /**
     * Scaling factor to fit the animation within view bounds.
     */
    private float mScale;

    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    private volatile boolean mPaused = false;
    /**
     * Indicates whether this View is currently visible on the screen or not.
     */
    private boolean mVisible = true;

    /**
     * Used when the movie reports a duration of 0, which would otherwise make the modulo in
     * updateAnimationTime divide by zero.
     */
    private static final int DEFAULT_MOVIEW_DURATION = 1000;

    private int mMovieResourceId;

    public TTMGifView(Context context) {
        this(context, null);
    }

    public TTMGifView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TTMGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs,
                                   int defStyle) {
        // Movie frames are drawn on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Sets the Moview instance for the movie to be played.
     *
     * @param movie The Movie object to be played.
     */
    public void setMovie(Movie movie) {
        mMovie = movie;
        // The measured size depends on the movie's dimensions, so a new movie needs a new layout
        // pass.
        requestLayout();
    }

    /**
     * Gets the Movie instance, if one is currently playing. Can be null.
     *
     * @return The Movie object currently being played, null if no Movie is playing.
     */
    public Movie getMovie() {
        return mMovie;
    }

    /**
     * Sets the movie time to the specified time.  This is used to start a movie
     * at a certain frame.
     *
     * @param movieTime The time to set the movie to in milliseconds.
     */
    public void setMovieTime(int movieTime) {
        mCurrentAnimationTime = movieTime;
        mMovieStart = SystemClock.uptimeMillis() - movieTime;
        invalidate();
    }

    /**
     * Sets whether the movie is paused or not.
     *
     * @param paused True if the movie is paused, false otherwise.
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            // Rebases the start so playback resumes from the frame shown when paused, e.g. paused
            // at 400 ms and resumed at uptime 10000 gives a start of 9600.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    /**
     * @return True if the movie is paused, false otherwise.
     */
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Only a running movie schedules the next frame; a paused one is drawn once per
                // invalidate.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        // Hidden views request no further frames, which ends the redraw loop; each visibility
        // change calls this again to restart it.
        if (mVisible) postInvalidateOnAnimation();
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();

        if (mMovieStart == 0) mMovieStart = now;

        int duration = mMovie.duration();
        if (duration == 0) duration = DEFAULT_MOVIEW_DURATION;

        // Wraps elapsed time so the movie loops, e.g. duration 1500 and 3200 ms elapsed draws the
        // frame at 200 ms.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Centres the scaled frame, e.g. width 300 and scaled movie width 200 gives a left offset
        // of 50.
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;//居中显示
        mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
        mVisible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            int movieWidth = mMovie.width();
            int movieHeight = mMovie.height();

            int maximumWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ?
                    MeasureSpec.getSize(widthMeasureSpec) : movieWidth;
            // Each factor is at least 1, so the movie is only ever shrunk to fit, never enlarged.
            float scaleH1 = maximumWidth < movieWidth ? (float) movieWidth / (float) maximumWidth : 1f;

            int maximumHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ?
                    MeasureSpec.getSize(heightMeasureSpec) : movieHeight;
            float scaleH2 = maximumHeight < movieHeight ? (float) movieHeight / (float) maximumHeight : 1f;

            // The larger factor wins to keep the aspect ratio, e.g. a 400x200 movie in 200x200
            // bounds gives 2 and 1, scale 0.5, size 200x100.
            mScale = 1f / Math.max(scaleH1, scaleH2);
            mMeasuredMovieWidth = (int) (movieWidth * mScale);
            mMeasuredMovieHeight = (int) (movieHeight * mScale);
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);

        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    private void drawMovieFrame(Canvas canvas) {
        // Bitmap filtering smooths frames drawn at a scale other than 1.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

        mMovie.setTime(mCurrentAnimationTime);

        canvas.save();
        canvas.scale(mScale, mScale); //整体缩放比例
        // Offsets are divided by the scale because the canvas is already scaled, so the frame
        // lands at mLeft, mTop in view pixels.
        mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
        canvas.restore();
    }


    public void setMovieResource(int movieResourceId) {
        mMovieResourceId = movieResourceId;
        // Replaces any movie set through setMovie; the layout request remeasures for its size.
        InputStream is = getResources().openRawResource(mMovieResourceId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        requestLayout();
    }
}
