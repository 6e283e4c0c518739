/*
 * Base exception for polyhedra errors; it passes only its message up to NdShapeException.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.verifier.cfa.spatial.NdShapeException;

public class NdPolyhedraException extends NdShapeException {
       public NdPolyhedraException( String msg ) {
	super( msg );
}
}
