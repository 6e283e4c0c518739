package com.quarilix.template.repository.admin.extensions;

/**
 *  Marker interface for ROM administration commands that
 *  repair an error or inconsistency in the ROM contents
 *  without user intervention.
 */
public interface NdRomAdminAutoFixer extends NdRomAdminFixer {
}
