// Stand-in for ImageViewZoom's cubic easing (it.sephiroth.android.library.imagezoom.easing.Cubic, here
// under its shrunk name a_2): a is the cubic ease-out.
package it.sephiroth.android.library.imagezoom.a;

public class a_2 implements b_2 {

    @Override
    public double a(double t, double start, double change, double duration) {
        double p = t / duration - 1;
        return change * (p * p * p + 1) + start;
    }
}
