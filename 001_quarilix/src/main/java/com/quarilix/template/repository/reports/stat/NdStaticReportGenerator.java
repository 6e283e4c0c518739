package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.reports.NdDefaultReportSession;
import com.quarilix.template.repository.reports.NdReportDetails;
import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.template.repository.reports.NdReportFileGenerator;
import com.quarilix.template.repository.reports.NdReportGenerator;
import com.quarilix.util.NdHashMap;

/**
 * Template for generating content-based reports on a template repository
 */
public class NdStaticReportGenerator extends NdReportGenerator implements NdStaticReportConstants 
{
    /**
     * Generates files (i.e. "Prefix*.html") for the given sub-entity adaptors:
     * an overview file for the parent adapter and one file per sub-entity adapter.
     * A user cancel is rethrown, other reporting exceptions are collected in the details.
     * 
     * @param parentEntityAdapter parent adapter the sub-entity adapters belong to
     * @param details is the report details parameter passed to generateReport method
     * @param subEntityAdapters to generate files against
     * @throws NdReportException if the user requested a cancel
     */
    private void generateSubEntityFiles
                                (NdEntityAdapter parentEntityAdapter,
                                 NdReportDetails  details,
                                 NdEntityAdapter[] subEntityAdapters)
                                          throws NdReportException
    {
        // The whole loop shares one try, so a non-cancel failure on any file stops the remaining
        // files for this type. It is recorded, and the caller moves on to the next type.
        try {
        	// The overview is generated before the per-entity files. A cancel between files leaves
        	// the overview in the content map without the per-entity files.
        	NdReportFileGenerator generator = new NdSimpleEntityReportFileGenerator(parentEntityAdapter, subEntityAdapters, getStringBufferPool());
            generateFile(details, generator, "PrefixTypeOverview.html");
        
            for (int i = 0; i < subEntityAdapters.length; i++) 
            {                
                // A new generator is built for each sub-entity, and generateFile reads that
                // generator's exceptions right after its file.
                generator = new NdComplexEntityReportFileGenerator(subEntityAdapters[i], getStringBufferPool());
                generateFile(details, generator, "PrefixTypeName.html");
            }

        } catch (NdReportException re) {
            // type 1 is a user requested cancel
            if (re.getType() == 1) {
                // A cancel propagates up through generateRuleContent to generateReport, so the
                // remaining types, the printable file and the navigation are all skipped.
                throw re;
            } else {
                // Any other failure is recorded, and generation continues with the next reportable
                // type.
                details.addException(re);
            }
        }
    }

    /**
     * Generates the overview file (i.e. "PrefixTypes.html") for the given simple sub-entity adapters.
     * Reporting exceptions are collected in the details.
     * 
     * @param parentEntityAdapter parent adapter the sub-entity adapters belong to
     * @param details is the report details parameter passed to generateReport method
     * @param subEntityAdapters to generate files against
     */
    private void generateSimpleSubEntityFiles
    							(NdEntityAdapter parentEntityAdapter,
                                 NdReportDetails  details,
                                 NdEntityAdapter[] subEntityAdapters) 
    {
        //for each type with type-based sub-entities, there is an overview file
        NdReportFileGenerator generator = new NdSimpleEntityReportFileGenerator(
                                                    parentEntityAdapter, 
                                                    subEntityAdapters,                                                    
                                                    getStringBufferPool());
        // Unlike generateSubEntityFiles, a cancel (type 1) is recorded here like any other error
        // instead of being rethrown. The loop in generateRuleContent therefore keeps going, and
        // each later generateFile call fails on the same cancel.
        try 
        {
            generateFile(details, generator, "PrefixTypes.html");
        } 
        catch (NdReportException re) {
            details.addException(re);
        }        
    }

    /**
     * Generates the top level project overview report file.
     * <br>PrefixProject.html
     * @param details
     */
    protected void generateProjectReportFile(NdReportDetails details, NdEntityAdapter projectAdapter) 
    {    
        NdReportFileGenerator generator;
                                                      
        //generate project overview
        generator = new NdComplexEntityReportFileGenerator(projectAdapter, getStringBufferPool());
        // As with simple types, a cancel raised here is recorded in details and not propagated.
        try {
            generateFile(details, generator, "PrefixProject.html");
        } catch (NdReportException re) {
            details.addException(re);
        }        
    }

    /**
     * Generates the top level Project file for the printable version of the page.
     * <br> PrefixPrintable.html
     * @param details
     */
    protected void generatePrintableReportFile(NdReportDetails details, NdEntityAdapter projectAdapter)
                                      
    {    
        //generate printable project overview        
        NdReportFileGenerator generator = new NdPrintableReportFileGenerator(projectAdapter, getStringBufferPool());
        // A cancel raised here is recorded, not rethrown, so generateNavigation still runs and
        // stops on its own cancel check.
        try {
            generateFile(details, generator, "PrefixPrintable.html");
        } catch (NdReportException re) {
            details.addException(re);
        }        
    }
    
    /**
     * Generates the report file(s) for the report contents.
     * The overall report file generation progress is tracked via cancel request,
     * process gauge and exception reporting objects in the report session object 
     * and the report details.
     * 
     * @param details to be used during creation of the report contents
     */
    protected void generateRuleContent(NdStaticReportDetails details) throws NdReportException {
        // With a null project adapter no content files are produced at all, not even the project
        // or printable pages.
        NdEntityAdapter projectAdapter = details.getProjectAdapter();
        if (projectAdapter != null) {
            // The order is fixed: project overview, then one pass per type in the order
            // getReportableTypes returns, then the printable version last.
            generateProjectReportFile(details, projectAdapter);
            String[] reportableTypes = details.getReportableTypes();
            for (int i = 0; i < reportableTypes.length; i++)
            {
                // Complex types get an overview plus one file per sub-entity. Simple types get a
                // single overview file.
                if (NdEntityAdapter.isComplex(reportableTypes[i])) 
                {
                    generateCompexReportFileForType(details, projectAdapter, reportableTypes[i]);
                } 
                else {
                    generateSimpleReportFileForType(details, projectAdapter, reportableTypes[i]);
                }                                            
            }
            generatePrintableReportFile(details, projectAdapter);
        }
    }

    /**
     * Generates the report file(s) for the navigation.
     * Track the overall report generation process via cancel request,
     * process gauge and exception reporting objects in the report session object.
     * 
     * @param details to be used during creation of the navigation
     */
    protected void generateNavigation(NdStaticReportDetails details) {
        try {
            // The cancel is checked here because navigation files are not produced through
            // generateFile, which holds the check for content files.
            if (details.getSession().isCancelRequested()) {
                return;
            }
            NdEntityAdapter projectAdapter = details.getProjectAdapter();
            if (projectAdapter != null) {
                NdStaticReportFileGenerator generator = new NdComplexEntityReportFileGenerator(projectAdapter, getStringBufferPool());
                // The process count is incremented once for all navigation files, and only if
                // generation did not throw.
                generateNavigationFiles(details, generator);
                ((NdDefaultReportSession)details.getSession()).incrementProcessCount();
            }
        } catch (NdReportException re) {
            details.addException(re);
        }
    }

    
    /**
     * Generates one report file using the given report file generator and attaches
     * the generated file to the report details content map.
     * 
     * @param details to be used during creation of the report contents
     * @param reportFileGenerator generates the contents of a report file
     * @param contentTag used by the caller to identify the content in the details buffer
     * @throws NdReportException if the user requested a cancel or a problem is encountered while generating the contents of the file
     */
    protected void generateFile(NdReportDetails details,
    							NdReportFileGenerator reportFileGenerator,
    							String contentTag ) 
    				      throws NdReportException 
    {        
    	// Cancel is checked before every file, so it takes effect between files, never within one.
    	// Type 1 marks it as a user cancel for generateSubEntityFiles.
    	if (details.getSession().isCancelRequested()) {
            throw new NdReportException(NdStrings.getMessage("UserRequestedCancel"), 1);
        }

    	// The output goes into the shared content map under contentTag. If this throws, the
    	// progress count is not incremented and the generator's exceptions are not stored.
    	reportFileGenerator.generateFile(contentTag, details.getContentMap());
        
        ((NdDefaultReportSession)details.getSession()).incrementProcessCount();

        // collect reporting exceptions
        storeFileGenerationExceptions(details, reportFileGenerator.getExceptions());        
    }

    /**
     * Generates one or more files required for the navigation area for the given report file generator.
     * 
     * @param details to be used during creation of the report contents
     * @param reportFileGenerator generates the contents of a report file
     * @throws NdReportException if a problem is encountered while generating the contents of the file
     */
    protected void generateNavigationFiles(NdReportDetails details,  NdStaticReportFileGenerator reportFileGenerator) throws NdReportException {

        // There is no cancel check or progress increment here; generateNavigation does both.
        reportFileGenerator.generateNavigationFiles(details.getContentMap());

        // collect reporting exceptions
        storeFileGenerationExceptions(details, reportFileGenerator.getExceptions());        
    }

    /**
     * Generates the report for the complex entity type 
     * @param details
     * @param projectAdapter
     * @param entityType
     * @throws NdReportException
     */
    protected void generateCompexReportFileForType(NdReportDetails details
                                                 , NdEntityAdapter projectAdapter
                                                 , String entityType) throws NdReportException
    {
        NdEntityAdapter[] subEntityAdapters = projectAdapter.getSubEntityAdaptersForType(entityType);
        // A type with no sub-entities contributes no files, not even an overview.
        if (subEntityAdapters.length > 0) {
            generateSubEntityFiles(projectAdapter, details, subEntityAdapters);
        }             
    }

    /**
     * Generates the report for the simple entity type 
     * @param details
     * @param projectAdapter
     * @param entityType
     */
    protected void generateSimpleReportFileForType(NdReportDetails details
                                                 , NdEntityAdapter projectAdapter
                                                 , String entityType)
    {
        NdEntityAdapter[] subEntityAdapters = projectAdapter.getSubEntityAdaptersForType(entityType);
        if (subEntityAdapters.length > 0) {
            generateSimpleSubEntityFiles(projectAdapter, details, subEntityAdapters);
        }
    }

    /**
     * Generates the report file(s) for the report.
     * The overall report file generation progress is tracked via cancel request,
     * process gauge and exception reporting objects in the report session object 
     * and the report details.
     * 
     * @param details to be used during creation of the report contents
     */
    public NdHashMap generateReport(NdReportDetails details) throws NdReportException 
    {    	    	
        // The generators fill this same map, so returning it hands back all generated contents.
        NdHashMap fileContentMap = details.getContentMap();
        
        // details must be an NdStaticReportDetails, or a ClassCastException is thrown before any
        // file is generated.
        NdStaticReportDetails staticDetails = (NdStaticReportDetails)details;
        // Content comes before navigation, so a cancel thrown from content generation also skips
        // navigation.
        generateRuleContent(staticDetails);
        generateNavigation(staticDetails);                
        
        return fileContentMap;
    }
    
}
