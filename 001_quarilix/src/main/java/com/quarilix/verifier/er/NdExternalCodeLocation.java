package com.quarilix.verifier.er;

/**
 * Plugin-supplied representation of a code location.
 */
public interface NdExternalCodeLocation {

    /**
     * Line and column pairs give the first and last positions of this location.
     */
    int getFirstLine();

    int getFirstColumn();

    int getLastLine();

    int getLastColumn();

    String getText();
}
