/*
 * Cubic easing, where end is the change added to start. At half the duration, easeIn reaches start
 * plus 0.125 times end and easeOut reaches start plus 0.875 times end, while easeInOut reaches
 * start plus 0.5 times end.
 */
package com.renrador.smandroid.ui.view.imagezoom.easing;

public class Cubic implements Easing {

    public double easeOut(double time, double start, double end, double duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    public double easeIn(double time, double start, double end, double duration) {
        return end * (time /= duration) * time * time + start;
    }

    public double easeInOut(double time, double start, double end, double duration) {
        if ((time /= duration / 2) < 1)
            return end / 2 * time * time * time + start;
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }
}
