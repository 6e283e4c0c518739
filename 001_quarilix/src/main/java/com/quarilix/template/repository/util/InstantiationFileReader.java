package com.quarilix.template.repository.util;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.util.NdBaseObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Reads and parses a template instantiation file, and regenerates the
 * instantiation from the template it references.
 * 
 *  
 */
public class InstantiationFileReader 
{
    private static final String TEMPLATES_FOLDER_NAME = "Connection Templates";

    private final File file;
    private String content;
    private String instantiationName;
    private String templateName;
    private boolean parsed;
    private NdPromInstance instantiation;
    
    /**
     * Nothing is read until parse. Before that, every getter throws IllegalStateException.
     */
    public InstantiationFileReader(File file) 
    {
        this.file = file;
        this.parsed = false;
        this.instantiation = null;
    }

    public String getContent() 
    {
        if (!parsed)
        {
            throw new IllegalStateException(NdStrings.getString("NotYetParsed"));
        }
        return content;
    }
    
    public String getInstantiationName() 
    {
        if (!parsed)
        {
            throw new IllegalStateException(NdStrings.getString("NotYetParsed"));
        }
        return instantiationName;
    }
    
    public String getTemplateName() 
    {
        if (!parsed)
        {
            throw new IllegalStateException(NdStrings.getString("NotYetParsed"));
        }
        return templateName;
    }
    
    public NdPromInstance getInstantiation() 
    {
        if (!parsed)
        {
            throw new IllegalStateException(NdStrings.getString("NotYetParsed"));
        }
        return instantiation;
    }
    
    /**
     * Read the file literally from disk.
     * Check for minimal instantiation elements, name, and template reference,
     * and if present, try to find the referenced template and instantiate a new
     * instantiation.
     */
    public void parse(NdPromProject project) 
        throws IOException, NdRomException, 
            NdDefaultValueException, NdTemplateException 
    {
        // Read the file per normal
        FileInputStream fileInputStream = new FileInputStream(file);
        // Read as UTF-8. readLine drops line terminators and a "\n" is appended after each line,
        // so CRLF files come back with LF endings, ending in a newline.
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF8");
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuffer contentBuffer = new StringBuffer();

        try {
            String line = bufferedReader.readLine();
            boolean startingTagFound = false;
            while (line != null) { 
                contentBuffer.append(line);
                contentBuffer.append("\n");
                // look for a line with <instantiation
                if (!startingTagFound && line.indexOf("<instantiation") >= 0) {
                    startingTagFound = true;
                    // extract any template and instantiation name
                    StringTokenizer tokenizer = new StringTokenizer(line, "'");
                    int tokenCount = tokenizer.countTokens();
                    for (int i = 0; i < tokenCount; i++) {
                        String nextToken = tokenizer.nextToken();
                        if (nextToken.endsWith("template=") && i < tokenCount) {
                            templateName = tokenizer.nextToken();
                            // skip the next token
                            i++; 
                        }
                        if (nextToken.endsWith("name=") && i < tokenCount) {
                            instantiationName = tokenizer.nextToken();
                            // skip the next token
                            i++; 
                        }
                    }
                } 
                line = bufferedReader.readLine();
            }
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and file stream.
            bufferedReader.close();
        }
        
        // we now have the literal file contents if no exceptions
        this.content = contentBuffer.toString();
        // This must be set before resolveInstantiation, which reads the names through the getters
        // that require it. It also lets the content be read if resolution throws.
        this.parsed = true;
        
        // if we have a name and template, then we need to search out the
        // referenced template in the indicated project and generate an
        // instantiation from it
        if (templateName != null && instantiationName != null) {
            resolveInstantiation(project);
        }
    }
    
    /**
     * Looks through the "Connection Templates" folder for the first entry whose guid attribute
     * equals the template name from the file.
     */
    private void resolveInstantiation(NdPromProject project) 
        throws NdRomException, NdTemplateException, NdDefaultValueException
    {
        // search out the referenced template by GUID in the standard
        // folder in the given project
        NdPromItem template = null;
        NdPromDirectory directory = (NdPromDirectory) project.lookupEntry(
                NdLocationFactory.createLocation(TEMPLATES_FOLDER_NAME));
        String[] attributeNames = { "guid" };
        NdRomEntry[] entries = directory.getEntries();
        for (int i = 0; i < entries.length; i++) {
            NdRomEntry entry = entries[i];
            NdRepositoryEntryAttribute[] attributeObjects = entry.getEntryAttributes(attributeNames);
            if (attributeObjects.length != 0 && attributeObjects[0] != null
                    && attributeObjects[0].getAttbValue() != null
                    && this.getTemplateName().equals(attributeObjects[0].getAttbValue())) {
                template = (NdPromItem) entry;
                break;
            }
        }
        // If no guid matched, template is still null at this point.
        NdBaseObject.advAssert(template != null);
        // we have the template, so get its content
        // note: invalid content is still used to generate the instantiation,
        // and the exception is rethrown afterwards.
        NdPromInvalidItemContentException invalidItemContent = null;
        NdPromTemplate templateContent = null;
        try {
            templateContent = (NdPromTemplate) template.getItemContent();
        } catch (NdPromInvalidItemContentException exception) {
            invalidItemContent = exception;
            templateContent = (NdPromTemplate) exception.getItemContent();
        }
        // having the template, generate an instantiation
        instantiation = (NdPromInstance) templateContent.generateInstantiation(true, true);
        // The instantiation takes its name from the file, not from the template.
        instantiation.setName(this.getInstantiationName());
        // if we have invalid content exception report it
        if (invalidItemContent != null) {
            // Thrown only after the instantiation is built and named, so a caller catching it can
            // still read getInstantiation.
            throw invalidItemContent;
        }
    }
}
