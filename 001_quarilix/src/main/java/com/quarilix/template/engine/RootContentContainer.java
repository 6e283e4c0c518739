package com.quarilix.template.engine;

class RootContentContainer extends NdContentContainer {


    /**
     * Return <tt>true</tt> if this content container may hold text;
     * return <tt>false</tt> otherwise.
     */
    boolean canHoldText() {
        // Always true, so the root accepts text at any time.
        return true;
    }


}
