/*
 * Generates report pages with links turned off at construction. allSubEntities walks the current
 * adapter's sub-entity groups. Each non-empty group becomes the current sub-result set, and its
 * first adapter becomes the current entity while generateSubEntity runs.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.reports.NdStringBufferPool;
import com.quarilix.util.NdGenerator;

/**
 * Generates non-hyperlinked report files for each Template Studio object.
 */
public class NdPrintableReportFileGenerator
    extends NdComplexEntityReportFileGenerator {
    public NdPrintableReportFileGenerator(NdEntityAdapter entityAdapter,
                                          NdStringBufferPool bufferPool) {
        super(entityAdapter, bufferPool);
        setShowingLinks(false);
    }

    @Override
    public String allSubEntities(NdGenerator.GeneratorSource source) {
        StringBuffer buf = getStringBufferPool().get();
        NdEntityAdapter[][] subEntities = getCurrentEntityAdapter()
            .getSubEntities();

        // Push and pop bracket each generation, so the current entity adapter is restored before
        // the next group; null or empty groups are skipped.
        for (int i = 0; i < subEntities.length; i++) {
            this.setCurrentSubResAdapt(subEntities[i]);

            if ((getCurrentSubResAdapt() != null) &&
                    (getCurrentSubResAdapt().length > 0)) {
                this.pushCurrentEntityAdapter(getCurrentSubResAdapt()[0]);
                buf.append(generateSubEntity(source));
                this.popCurrentEntityAdapter();
            }
        }

        // The text is taken before the buffer goes back to the pool, where it may be handed out
        // again.
        String result = buf.toString();

        getStringBufferPool().put(buf);

        return result;
    }
}
