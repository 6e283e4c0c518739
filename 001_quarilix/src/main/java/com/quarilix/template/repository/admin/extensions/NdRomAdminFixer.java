package com.quarilix.template.repository.admin.extensions;

/**
 *  Classes which extend this interface indicate that they are ROM administration
 *  extensions which may modify the ROM contents in order to repair an error
 *  or inconsistency.
 */
public interface NdRomAdminFixer extends NdRomAdminExtension {
}
