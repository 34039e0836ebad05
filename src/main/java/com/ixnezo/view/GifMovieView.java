/*
 * Sizes itself to the Movie's width and height, and on each draw picks the frame by the time since
 * the first draw modulo the movie's length. It then calls invalidate so drawing keeps going.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/** Plays an animated GIF (a Movie) over and over, at its own size. */
public class GifMovieView extends View {
	private Movie movie;
	private long movieStart;

	public GifMovieView(Context context) {
		super(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		// A zero start makes the next draw restart from the movie's first frame.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	/** Plays the GIF of a drawable or raw resource. */
	public void setMovieResource(int resId) {
		InputStream in = getResources().openRawResource(resId);
		try {
			// If decoding returns null, the view measures like a plain View and draws nothing.
			setMovie(Movie.decodeStream(in));
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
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
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A duration of 0, as with a single-frame GIF, is replaced by 1000 so the modulo below
		// never divides by zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		// Centres the frame in the view.
		movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
		invalidate();
	}
}
