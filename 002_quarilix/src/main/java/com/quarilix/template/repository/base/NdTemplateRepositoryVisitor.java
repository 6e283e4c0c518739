/*
 * Declares a visitor with one visit overload per repository object type: element, directory and
 * region. The overload is picked by the argument's compile-time type, and each overload may throw
 * NdTemplateRepositoryException.
 */
package com.quarilix.template.repository.base;

import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;

public interface NdTemplateRepositoryVisitor
{
    void visit( NdTemplateRepositoryElement element ) throws NdTemplateRepositoryException;
    void visit( NdTemplateRepositoryDirectory dir ) throws NdTemplateRepositoryException;
    void visit( NdTemplateRepositoryRegion region ) throws NdTemplateRepositoryException;
}
