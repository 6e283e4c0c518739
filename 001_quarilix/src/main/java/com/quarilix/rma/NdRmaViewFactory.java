/*
 * Builds each view as a new ViewImpl bound to the given session.
 */
package com.quarilix.rma;

public class NdRmaViewFactory {

    public static NdRmaView createView(NdRmaSession session) {
        return new ViewImpl(session);
    }

}
