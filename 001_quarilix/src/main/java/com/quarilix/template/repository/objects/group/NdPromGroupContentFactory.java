package com.quarilix.template.repository.objects.group;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdPromProject;

public class NdPromGroupContentFactory {

    /**
     * Creates a group content with no sections, owned by the given project.
     */
    public static NdPromGroupContent newGroupContent(final NdPromProject parent) {
        return new NdPromGroupContentImpl(parent);
    }

    /**
     * This method converts the array of NdContentSection objects to an NdPromGroupContent.
     *
     * @param entityContentSections the cached sections.
     *
     * @return a newly constructed NdPromGroupContent object.
     */
    public static NdPromGroupContent newGroupContent(final NdContentSection[] entityContentSections,
                                                                  final NdPromProject parent) {
        // Builds the group from previously cached sections, owned by the given project.
        return new NdPromGroupContentImpl(entityContentSections, parent);
    }

}
