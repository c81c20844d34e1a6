/*
 * Completion callback taking an error, which is null on success, and a result; VOID ignores both
 * and is what BBActionInstance.execute uses when its caller passes null.
 */
package com.lanmeza.boltbml.dom;

public interface BBCallback<P> {
    public void call(Exception e, P p);

    public static BBCallback<Void> VOID = new BBCallback<Void>() {
        @Override
        public void call(Exception e, Void p) {

        }
    };
}
