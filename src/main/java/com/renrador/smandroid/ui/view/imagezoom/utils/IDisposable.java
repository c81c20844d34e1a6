/*
 * Contract for objects that offer a single no-argument dispose call.
 */
package com.renrador.smandroid.ui.view.imagezoom.utils;

public interface IDisposable {
    public abstract void dispose();
}
