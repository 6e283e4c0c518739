/*
 * Turns named report templates into output content and, unless the "inMemory" configuration flag
 * is set, into files under the report location. Each public generate method asks the subclass for
 * a relative file name by file type and the template loader for a template, then hands both to
 * writeGeneratedOutput. That method renders String templates through generateFromSource and reads
 * BufferedInputStream templates into bytes, storing the result in the caller's map under the
 * relative path even when no file is written. Subclasses supply the template loader, file naming
 * and report details.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Abstract helper class for generating report content files.
 */
public abstract class NdDefReportFileGenerator extends NdReportFileGenerator {

    /**
     * Initialized while the superclass part of the object is being constructed, before any
     * subclass constructor body or field initializer runs, so a subclass's createTemplateLoader
     * cannot depend on its own fields being set.
     */
    private NdReportTemplateLoader templateLoader = createTemplateLoader();
    private NdStringBufferPool stringBufferPool;
    private boolean showingLinks;
    private String currentTemplateName;

    // constants used to distinguish file types
    protected static final int FILE_TYPE_NONE = 0;
    protected static final int FILE_TYPE_CONTENT = 1;
    protected static final int FILE_TYPE_NAVIGATION = 2;



    protected NdDefReportFileGenerator(NdStringBufferPool stringBufferPool) {
        this.stringBufferPool = stringBufferPool;
        currentTemplateName = ""; //$NON-NLS-1$
    }

    protected NdDefReportFileGenerator() {
        this(null);
    }

    /**
     * A null template writes nothing and leaves the map untouched, while a template that is
     * neither a String nor a BufferedInputStream still puts a null content under the path. Any
     * exception, including a report exception from file creation, is rethrown as a new
     * NdReportException carrying the path and the original exception's text.
     */
    private void writeGeneratedOutput(String templateName, String contentFilePath, Object template, NdHashMap files)
        throws NdReportException {

        try {
            if (template != null) {
                String fileName = getAbsoluteFileName(contentFilePath);
                Object content = null;

                if (template instanceof String) {
                    currentTemplateName = templateName;
                    content = generateTextContent(templateName, (String)template);
                    // With "inMemory" true the content lives only in the map; getBooleanProperty
                    // returns false when the flag is unset, so files are written by default.
                    if (!getReportDetails().getConfig().getBooleanProperty("inMemory")) {
                        generateTextFile(fileName, (String)content);
                    }
                }else if (template instanceof BufferedInputStream) {
                    content = generateBinaryContent((BufferedInputStream)template);
                    if (!getReportDetails().getConfig().getBooleanProperty("inMemory")) {
                        generateBinaryFile(fileName, (byte[])content);
                    }
                }
                files.put(contentFilePath, content);
            }
        }catch (Exception e) {
            throw new NdReportException(NdStrings.formatTwo("ErrorGeneratingFile", contentFilePath, e.toString()));
        }
    }

    /**
     * Helper method used to clean up a file name string's path
     * elements. Replaces both slash kinds with FILE_SEP_CHAR and
     * removes a leading separator from the file name.
     */
    protected static String cleanFileNameSeps(String fileName) {
        String cleanName;
        // Only one leading separator is removed, so a name starting with two slashes keeps one
        // separator after cleaning.
        cleanName = fileName.replace('\\', FILE_SEP_CHAR).replace('/', FILE_SEP_CHAR);
        if (cleanName.startsWith(FILE_SEP)) {
            cleanName = cleanName.substring(1);
        }
        return cleanName;
    }

    protected static String replaceNameElement(String original, String replace, String replacement) {
        // Only the first occurrence is replaced, e.g. ("aXbX", "X", "Y") gives "aYbX"; if replace
        // does not occur, indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        StringBuffer replaceBuffer = new StringBuffer(original.substring(0, original.indexOf(replace)));
        replaceBuffer.append(replacement);
        replaceBuffer.append(original.substring(original.indexOf(replace) + replace.length()));
        return replaceBuffer.toString();
    }

    protected static String replaceContentsSuffix(String original) {
        // The first "Contents" anywhere in the name is swapped for the message text under the same
        // key; a name without it comes back unchanged.
        int index = original.indexOf("Contents"); //$NON-NLS-1$
        if (index >= 0) {
            StringBuffer replaceBuffer = new StringBuffer(original.substring(0, index));
            replaceBuffer.append(NdStrings.getMessage("Contents")); //$NON-NLS-1$
            replaceBuffer.append(original.substring(index + "Contents".length())); //$NON-NLS-1$
            return replaceBuffer.toString();
        }
        return original;
    }

    /**
     * Defines the template loader factory method used by this
     * file generator.
     */
    protected abstract NdReportTemplateLoader createTemplateLoader();

    /**
     * Fabricates a file name from a given base name.
     * @param baseFileName name to use for creating a full file name
     * @param fileType one of FILE_TYPE_NONE, FILE_TYPE_CONTENT or
     * FILE_TYPE_NAVIGATION
     * @return full file name
     */
    protected abstract String generateRelativeFileName(String baseFileName, int fileType) throws NdReportException;

    /**
     * @return reference to the report details associated with this file generator.
     */
    protected abstract NdReportDetails getReportDetails();

    protected boolean isShowingLinks() {
        return showingLinks;
    }

    protected void setShowingLinks(boolean flag) {
        showingLinks = flag;
    }

    public String generationTime() {
        return (new Date()).toLocaleString();
    }

    public void generateFile(String templateName, NdHashMap template) throws NdReportException {
        // Arguments are evaluated left to right, so the file name is computed before the template
        // is loaded and a naming failure means the loader is never called.
        writeGeneratedOutput(templateName,
                             generateRelativeFileName(templateName, FILE_TYPE_CONTENT),
                             getTemplateLoader().loadContentsTemplate(templateName),
                             template);
    }

    public void generateNavigationFile(String templateName, NdHashMap template) throws NdReportException {
        writeGeneratedOutput(templateName,
                             generateRelativeFileName(templateName, FILE_TYPE_NAVIGATION),
                             getTemplateLoader().loadNavigationTemplate(templateName),
                             template);
    }

    public void generateBinaryFile(String templateName, NdHashMap template) throws NdReportException {
        writeGeneratedOutput(templateName,
                             generateRelativeFileName(templateName),
                             getTemplateLoader().loadBinaryContentsTemplate(templateName),
                             template);
    }

    protected String generateRelativeFileName(String baseFileName) throws NdReportException {
        return generateRelativeFileName(baseFileName, FILE_TYPE_NONE);
    }

    protected File createValidFile(String fileName) throws NdReportException {
        File contentsFile = new File(fileName);
        // Only missing parent directories are created; the file itself appears when a stream is
        // opened on it. Names built by getAbsoluteFileName always contain a separator, so
        // getParent is not null for them.
        File contentsDir = new File(contentsFile.getParent());
        if (!contentsDir.exists() && !contentsDir.mkdirs()) {
            throw new NdReportException(NdStrings.formatOne("ErrorCreatingFile", fileName));
        }
        return contentsFile;
    }

    protected String generateTextContent(String templateName, String content) {
        // Set before generation so getCurrentTemplateName reports this template while
        // generateFromSource, which is given this generator, runs.
        currentTemplateName = templateName;
        return (generateFromSource(new NdGenerator.GeneratorSource(this, templateName, content)));
        
    }

    protected void generateTextFile(String fileName, String content) throws IOException, NdReportException {
        File contentsFile = createValidFile(fileName);
        // written as UTF-8, without auto-flush
        OutputStreamWriter wOS = new OutputStreamWriter(new FileOutputStream(contentsFile), "UTF8");//$NON-NLS-1$
        PrintWriter p = new PrintWriter(new BufferedWriter(wOS), false);
        p.write(content);
        // Closing the PrintWriter flushes the buffered text and closes the file stream; since
        // auto-flush is off, the content reaches the file only here.
        p.close();
    }

    protected void generateBinaryFile(String fileName, byte[] content) throws IOException, NdReportException {
        File contentsFile = createValidFile(fileName);
        BufferedOutputStream p = new BufferedOutputStream(new FileOutputStream(contentsFile));
        p.write(content, 0, content.length);
        p.close();

    }

    /**
     * The stream is read until its end, whatever available() reports. The stream is closed afterwards,
     * so a template stream serves only one generation.
     */
    protected byte[] generateBinaryContent(BufferedInputStream content) throws IOException {
        // available() only sizes the initial buffer, at least 32 bytes. A 20000-byte stream is
        // copied in at least three 8192-byte reads, e.g. 8192, 8192 and 3616 bytes, before read
        // returns -1.
        ByteArrayOutputStream binContent = new ByteArrayOutputStream(Math.max(content.available(), 32));
        byte buffer[] = new byte[8192];
        int count;
        while ((count = content.read(buffer)) != -1) {
            binContent.write(buffer, 0, count);
        }
        content.close();
        return binContent.toByteArray();
    }

    protected String getCurrentTemplateName() {
        return currentTemplateName;
    }

    protected String getAbsoluteFileName(String fileName) {
        // Joins the report location's text, the platform separator and the relative name, e.g.
        // location "out" and "a.html" give "out/a.html" where the separator is a slash.
        return new StringBuffer().append(getReportDetails().getLocation().toString()).append(File.separator).append(
            fileName).toString();
    }

    protected NdStringBufferPool getStringBufferPool() {
        return stringBufferPool;
    }

    protected NdReportTemplateLoader getTemplateLoader() {
        return templateLoader;
    }
}
