package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    public interface OnEndListener {
        void onEnd();
    }

    public boolean animating;

    private Movie movie;
    private boolean paused;
    private long movieStart;
    private OnEndListener onEndListener;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEndListener(OnEndListener listener) {
        onEndListener = listener;
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    /** A resource id of 0 (callers look the resource up by name) leaves no movie. */
    public void setMovieResource(int resId) {
        Movie decoded = null;
        if (resId != 0) {
            InputStream stream = getResources().openRawResource(resId);
            try {
                decoded = Movie.decodeStream(stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        setMovie(decoded);
    }

    public void setMovieResource(InputStream stream) {
        setMovie(Movie.decodeStream(stream));
    }

    public void setMovieResource(String path) {
        setMovie(Movie.decodeFile(path));
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            movieStart = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int time = paused ? 0 : (int) (now - movieStart);
        boolean ended = time >= duration;
        movie.setTime(ended ? duration : time);
        float scaleX = getWidth() / (float) Math.max(1, movie.width());
        float scaleY = getHeight() / (float) Math.max(1, movie.height());
        canvas.save();
        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (paused) {
            return;
        }
        if (ended) {
            paused = true;
            animating = false;
            if (onEndListener != null) {
                onEndListener.onEnd();
            }
        } else {
            animating = true;
            postInvalidateOnAnimation();
        }
    }
}
