/*
 * Repository backed by a file system directory, which it exposes as its root.
 */
package com.quarilix.repository.base;

import java.io.File;

public interface NdFileBasedRepository extends NdRepository {
    File getRepositoryRoot() throws NdRepositoryException;
}
