/*
 * Creates query content objects through two static methods, both of which return a
 * NdPromQueryContentImpl. One wraps an existing content section under a parent node with a given
 * subtype. The other builds a fresh query for a project with subtype 0.
 */
package com.quarilix.template.repository.query.objects;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * A factory for query content objects.
 */
public class NdPromQueryContentFactory implements NdInnovatorConstants {

    /**
     * Wraps a section that already exists, such as one read from a repository, so the section is
     * expected to hold an executeQuery function.
     */
    public static NdPromQueryContent newQueryContent(NdContentSection contentSection, NdPromEntityNode parent, int subType) {
        return new NdPromQueryContentImpl(contentSection, parent, subType);
    }

    public static NdPromQueryContent newQueryContent(NdPromProject project) {
        return new NdPromQueryContentImpl(project, 0);
    }
}
