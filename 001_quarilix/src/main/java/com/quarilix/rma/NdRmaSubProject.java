/*
 * Marks a sub-project as an NdRmaFile that declares no members of its own.
 */
package com.quarilix.rma;

public interface NdRmaSubProject extends NdRmaFile {


}
