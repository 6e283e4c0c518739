/*
 * Generates one report file across an array of entity adapters, making each adapter current in
 * turn while a generator source is expanded. Assigning the array pushes the first adapter.
 * generateFile does nothing when the array is null or empty.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.template.repository.reports.NdStringBufferPool;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdHashMap;

public class NdSimpleEntityReportFileGenerator extends NdStaticReportFileGenerator
{

    public NdSimpleEntityReportFileGenerator(NdEntityAdapter parentEntityAdapter, NdEntityAdapter adapters[], NdStringBufferPool stringBufferPool)
    {
        super(stringBufferPool);
        setEntityAdapterArray(adapters);
        this.parentEntityAdapter = parentEntityAdapter;
    }

    protected NdEntityAdapter getParentEntityAdapter()
    {
        return parentEntityAdapter;
    }

    /**
     * The first adapter is pushed straight away so a current adapter exists before generation
     * starts; it is not popped here.
     */
    public void setEntityAdapterArray(NdEntityAdapter arr[])
    {
        entityAdapters = arr;
        if(entityAdapters != null && entityAdapters.length > 0)
            pushCurrentEntityAdapter(entityAdapters[0]);
    }

    public NdEntityAdapter[] getEntityAdapterArray()
    {
        return entityAdapters;
    }

    public void generateFile(String d, NdHashMap dataModel)
        throws NdReportException
    {
        if(getEntityAdapterArray() == null || getEntityAdapterArray().length <= 0)
        {
            return;
        } else
        {
            super.generateFile(d, dataModel);
            return;
        }
    }

    /**
     * Each adapter gets a 1-based subsection number and its own type; for example, three adapters
     * give sections 1, 2 and 3. The pooled buffer is returned only after its text has been copied
     * out.
     */
    public String entities(com.quarilix.util.NdGenerator.GeneratorSource source)
    {
        StringBuffer sb = getStringBufferPool().get();
        for(int i = 0; i < entityAdapters.length; i++)
        {
            pushCurrentEntityAdapter(entityAdapters[i]);
            setSubSectionNumber(i + 1);
            setCurrentType(getCurrentEntityAdapter().getType());
            sb.append(generateFromSource(source));
            popCurrentEntityAdapter();
        }

        String result = sb.toString();
        getStringBufferPool().put(sb);
        return result;
    }

    private NdEntityAdapter entityAdapters[];
    private NdEntityAdapter parentEntityAdapter;
}
