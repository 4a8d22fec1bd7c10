// Stand-in for ImageViewZoom's easing interface (it.sephiroth.android.library.imagezoom.easing.Easing,
// here under its shrunk name b_2; a = easeOut).
package it.sephiroth.android.library.imagezoom.a;

public interface b_2 {

    /** The value at time t of a move from start by change, taking duration. */
    double a(double t, double start, double change, double duration);
}
