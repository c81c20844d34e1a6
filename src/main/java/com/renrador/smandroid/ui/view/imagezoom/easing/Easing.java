/*
 * Contract for easing curves that map elapsed time within a duration to a value derived from start
 * and end.
 */
package com.renrador.smandroid.ui.view.imagezoom.easing;

public interface Easing {

    public abstract double easeOut(double time, double start, double end,
            double duration);

    public abstract double easeIn(double time, double start, double end,
            double duration);

    public abstract double easeInOut(double time, double start, double end,
            double duration);
}
