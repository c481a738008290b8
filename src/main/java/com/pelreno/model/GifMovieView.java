/*
 * Draws an animated GIF by redrawing itself without end. onDraw sets the Movie's time from the
 * milliseconds since the first draw, scales the canvas to the requested size, draws that frame,
 * and invalidates to ask for the next one.
 */
package com.pelreno.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays the GIF read from the stream, scaled to the given size. A null stream, or one that Movie
 * cannot decode, draws nothing.
 */
public class GifMovieView extends View {

    private Movie movie;
    private int width;
    private int height;
    private long movieStart;

    public GifMovieView(Context context, InputStream stream, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        if (stream != null) {
            movie = Movie.decodeStream(stream);
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero dimensions would make the scale factors below infinite, so nothing is drawn.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A duration of 0 counts as 1000 ms, so the modulo never divides by zero; for example,
        // 2500 ms in a 1000 ms clip plays time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // Maps the GIF's own size onto width by height; a 100x50 GIF in a 200x200 view scales by 2
        // and 4.
        canvas.scale((float) width / movie.width(), (float) height / movie.height());
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}
