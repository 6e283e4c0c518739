/*
 * Supplies NdRomContentConvertor instances, reports its supported content types as strings, and
 * takes a root directory through setRoot.
 */
package com.quarilix.template.repository;

public interface NdRomContentConvertorFactory {
    public void setRoot (NdRomDirectory romDirectory);

    public NdRomContentConvertor createContentConvertor ();

    public String [] getSupportedContentTypes ();
}
