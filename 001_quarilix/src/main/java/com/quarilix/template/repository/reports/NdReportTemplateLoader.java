/*
 * Loads report template text and streams from product resource directories or the classpath,
 * looking first directly under templates/report and then in a fallback subdirectory. Content
 * templates are read once and cached as strings by request path. Navigation images and binary
 * templates come back as open buffered streams. The template root is found by locating
 * common/PrefixContents.html and taking its directory, and that root anchors the recursive listing
 * of navigation templates. The public entry points are synchronized and pass a lazily resolved
 * Class of this loader to the protected worker methods.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

public class NdReportTemplateLoader implements NdReportConstants {

    /**
     * Subdirectory under templates/report that content and binary lookups search second; it is
     * "static" when the no-argument constructor is used.
     */
    private String reportFileType;
    /**
     * Maps a request path to its decoded template text. Entries are never removed, and the key
     * ignores reportFileType, so a path loaded under one file type is still served after
     * setReportFileType changes it.
     */
    private Hashtable templateCache;
    /**
     * External resource directories passed to every NdIOUtil lookup; the constructor fills them
     * before any lookup can run.
     */
    private String[] m_resourceDirs;

    private static final String REPORT_TEMPLATE_DIR = "templates/report";
    private static final String COMMON_DIR = "common";
    private static final String PREFIX_CONTENTS_PATH = REPORT_TEMPLATE_DIR + "/"
            + COMMON_DIR + "/PrefixContents.html";
    private static final String GIF_EXTENSION = ".gif";
    private static final String JPG_EXTENSION = ".jpg";
    private static final String JPEG_EXTENSION = ".jpeg";

    /**
     * Concatenates two products' external resource directories, the first product's ahead of the
     * second's, treating a null array as empty. With 2 and 1 directories the result has length 3,
     * and the second product's entry sits at index 2.
     */
    private void loadResourceDirs() {
        String[] innovatorResourceDirs = NdProductInfo
                .getProductExternalResourceDirs("NdInnovator");
        String[] advBuilderResourceDirs = NdProductInfo
                .getProductExternalResourceDirs("NdAdvisorBuilder");
        int nInnovatorResourceDirs = innovatorResourceDirs != null ? innovatorResourceDirs.length
                : 0;
        int nAdvBuilderResourceDirs = advBuilderResourceDirs != null ? advBuilderResourceDirs.length
                : 0;

        m_resourceDirs = new String[nInnovatorResourceDirs
                + nAdvBuilderResourceDirs];
        if (nInnovatorResourceDirs > 0) {
            System.arraycopy(innovatorResourceDirs, 0, m_resourceDirs, 0,
                    nInnovatorResourceDirs);
        }
        if (nAdvBuilderResourceDirs > 0) {
            System.arraycopy(advBuilderResourceDirs, 0, m_resourceDirs,
                    nInnovatorResourceDirs, nAdvBuilderResourceDirs);
        }
    }

    public NdReportTemplateLoader() {
        this("static");
    }

    /**
     * The cache and resource directories are set here, so every later lookup sees them
     * initialized.
     */
    public NdReportTemplateLoader(String fileType) {
        setReportFileType(fileType);
        templateCache = new Hashtable();
        loadResourceDirs();
    }

    /**
     * Turns the file part of a resource URL into its directory path, dropping the file name; null
     * returns null. The leading "/" of a drive path is dropped ("/C:/x/common/PrefixContents.html"
     * gives "C:/x/common"); other paths keep it ("/opt/x/common/PrefixContents.html" gives
     * "/opt/x/common").
     */
    private String extractResourcePath(String resourcePath) {
        String newPath = resourcePath;
        if (newPath != null) {

            // For vendor type 1 paths starting with "/FILE", the text after "/FILE" up to the last
            // "/" is kept, backslashes become slashes, and the first "/+/" is cut out.
            if (NdSystemProperties.getJavaVendorType() == 1
                    && newPath.startsWith("/FILE")) {

                int fileIndexStart = new String("/FILE").length();
                int index = newPath.indexOf("/FILE") + fileIndexStart;

                String diskName = newPath.substring(index,
                        newPath.lastIndexOf("/")).replace('\\', '/');
                String idxKey = "/+/";
                diskName = diskName.substring(0, diskName.indexOf(idxKey))
                        + diskName.substring(diskName.indexOf(idxKey)
                                + new String(idxKey).length());
                newPath = diskName;
            } else if (newPath.matches("/[A-Za-z]:/.*")) {
                // a drive path such as "/C:/x/common/PrefixContents.html" gives "C:/x/common"
                newPath = newPath.substring(newPath.indexOf("/") + 1, newPath
                        .lastIndexOf("/"));
            } else {
                // an absolute path keeps its leading "/": "/opt/x/common/PrefixContents.html"
                // gives "/opt/x/common"
                newPath = newPath.substring(0, newPath.lastIndexOf("/"));
            }
        }
        return newPath;
    }

    private String getTemplateRootPath() throws NdReportException {
        URL url = findResourceUrl(PREFIX_CONTENTS_PATH);
        String rootPath = null;
        if (url != null) {
            try {
                // URLDecoder turns "+" into a space, so literal plus signs are escaped to %2B
                // first and survive decoding. If UTF-8 were unsupported, the undecoded file part
                // is used.
                rootPath = URLDecoder.decode(url.getFile().replaceAll("\\+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                rootPath = url.getFile();
            }
            // Dropping PrefixContents.html makes the root the directory templates/report/common,
            // not templates/report.
            rootPath = extractResourcePath(rootPath);
            return rootPath;
        } else {
            // Reached when none of the three lookups yields a URL, so no root can be found; the
            // failure carries a localized message.
            throw new NdReportException(NdStrings
                    .getString("ErrorLoadingTemplateReference"));
        }
    }

    /**
     * Returns the part of inStr after the first occurrence of the root path, or "" when the root
     * is absent. With root "/opt/x/templates/report/common",
     * "/opt/x/templates/report/common/img/a.gif" gives "/img/a.gif". The root is looked up again
     * on each call.
     */
    private String stripRootPrefix(String inStr) throws NdReportException {
        String rootPath = getTemplateRootPath();
        String outStr = "";
        if (inStr.indexOf(rootPath) != -1) {
            outStr = inStr.substring(inStr.indexOf(rootPath)
                    + rootPath.length());
        }
        return outStr;
    }

    /**
     * Walks currentPath depth first. Each non-directory is added by its root-relative path, and
     * subdirectories are recursed into with the same Vector, which is also the return value.
     */
    private Vector collectTemplateFiles(String currentPath, Vector templateList)
            throws NdReportException {
        File rootDir = new File(currentPath);
        // File.list returns null when the path is not a readable directory, which leaves the list
        // unchanged.
        String[] files = rootDir.list();
        String buf;

        if (files != null && files.length > 0) {
            for (int ndx = 0; ndx < files.length; ndx++) {
                buf = currentPath + "/" + files[ndx];
                // The test is on the whole joined path, so any entry whose path contains "CVS" or
                // ".svn" anywhere is skipped, along with everything beneath it.
                if ((buf.indexOf("CVS") != -1) || (buf.indexOf(".svn") != -1)) {
                    continue;
                }
                File aFile = new File(buf);
                if (!aFile.isDirectory()) {
                    if (templateList.contains(buf)) {
                        templateList.removeElement(buf);
                    }
                    buf = stripRootPrefix(buf);
                    templateList.addElement(buf);
                } else {
                    collectTemplateFiles(buf, templateList);
                }
            }
        }

        return templateList;
    }

    /**
     * Tries three lookups in order and stops at the first non-null stream: system resources with
     * the resource directories, then a lookup through an extensible class-loading context, then
     * this class's class loader. It returns null if all three fail.
     */
    private InputStream openResourceStream(String templatePath) {

        // first check system resources
        InputStream contentStream = NdIOUtil.getSystemResourceAsStream(
                templatePath, m_resourceDirs, true);
        if (contentStream == null) {
            // now check the path as is
            contentStream = NdIOUtil
                    .getResourceAsStream(NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, new NdDefaultClassLoadingContext()), null, templatePath,
                            m_resourceDirs, false);
        }

        if (contentStream == null) {
            // now check using getResourceAsStream
            contentStream = this.getClass().getClassLoader()
                    .getResourceAsStream(templatePath);
        }
        return contentStream;
    }

    /**
     * Follows the same three-step order as openResourceStream but yields a URL. The class-loading
     * context is built up front because both later steps use it.
     */
    private URL findResourceUrl(String templatePath) {

        // first check system resources
        URL contentUrl = NdIOUtil.getSystemResource(templatePath,
                m_resourceDirs, true);
        NdClassLoadingContext ctx = NdExtensibleClassLoadingContextSupport
                .tryNewExtensibleClassLoadingContext(null
                        , new NdDefaultClassLoadingContext());
        if (contentUrl == null) {
            // now check the path as is
            contentUrl = NdIOUtil.getResource(ctx
                    .getClass(), templatePath, m_resourceDirs, true);
        }
        if (contentUrl == null) {
            // now check using getResource
            contentUrl = ctx.getResource(templatePath);
        }
        return contentUrl;
    }

    protected String loadContentsTemplate(Class referenceClass, String reqPath)
            throws NdReportException {

        InputStream ins = null;
        BufferedInputStream bufInputStream = null;
        byte[] contentBuf = null;
        String contentStr = null;

        // A cached string is returned without touching any resource.
        contentStr = (String) templateCache.get(reqPath);

        if (contentStr == null) {
            // Look for the template directly under the report template
            // directory first; if it is not found there, look in the
            // directory of the report file type.

            ins = openResourceStream(REPORT_TEMPLATE_DIR + "/" + reqPath);
            if (ins == null) {
                if ((reportFileType != null) && (reportFileType.length() > 0)) {
                    String template_dir = REPORT_TEMPLATE_DIR + "/" + reportFileType;
                    ins = openResourceStream(template_dir + "/" + reqPath);
                }
            }
            bufInputStream = new BufferedInputStream(ins);

            try {
                int availCount = 0;
                contentBuf = new byte[availCount];
                // readAllBytes reads to the end of the stream; the stream is closed here only when
                // reading succeeds.
                contentBuf = readAllBytes(bufInputStream);
                bufInputStream.close();
            } catch (IOException ex) {
            	
                throw new NdReportException(NdStrings.formatTwo(
                        "ErrorLoadingTemplate", reqPath, ex.toString()));
            }
            // The bytes are decoded with the platform default charset.
            contentStr = new String(contentBuf);
            templateCache.put(reqPath, contentStr);
        }
        return contentStr;
    }

    protected Object loadNavigationTemplate(Class referenceClass, String reqPath)
    throws NdReportException {

        byte[] tempBuf = null;
        String tempStr = null;
        BufferedInputStream bufInputStream = null;

        // Unlike content templates, the fallback here is the common directory rather than the
        // report file type directory, and nothing is cached.
        InputStream ins = openResourceStream(REPORT_TEMPLATE_DIR + "/" + reqPath);
        if (ins == null) {
            ins = openResourceStream(REPORT_TEMPLATE_DIR + "/" + COMMON_DIR
                    + "/" + reqPath);
        }
        bufInputStream = new BufferedInputStream(ins);

        // The extension check ignores case, so "Logo.JPG" returns the open stream for the caller
        // to read and close. Any other path is read fully, closed and returned as a String.
        if (reqPath.toLowerCase().endsWith(GIF_EXTENSION)
                || reqPath.toLowerCase().endsWith(JPG_EXTENSION)
                || reqPath.toLowerCase().endsWith(JPEG_EXTENSION)) {
            return bufInputStream;
        } else {
            try {
                tempBuf = readAllBytes(bufInputStream);
                bufInputStream.close();
            } catch (IOException ex) {
                throw new NdReportException(NdStrings.formatTwo(
                        "ErrorLoadingTemplate", reqPath, ex.toString()));
            }
            tempStr = new String(tempBuf);
            return tempStr;
        }
    }

    /**
     * Uses the same two-place lookup as loadContentsTemplate but returns the stream unread and
     * uncached, so the caller must close it.
     */
    protected Object loadBinaryContentsTemplate(Class referenceClass,
            String reqPath) {
        BufferedInputStream bufInputStream = null;

        // Look for the template directly under the report template
        // directory first; if it is not found there, look in the
        // directory of the report file type.

        InputStream ins = openResourceStream(REPORT_TEMPLATE_DIR + "/" + reqPath);
        if (ins == null) {
            if ((reportFileType != null) && (reportFileType.length() > 0)) {
                String template_dir = REPORT_TEMPLATE_DIR + "/" + reportFileType;
                ins = openResourceStream(template_dir + "/" + reqPath);
            }
        }
        bufInputStream = new BufferedInputStream(ins);
        return bufInputStream;
    }

    /**
     * Affects only lookups for paths not yet in the cache.
     */
    public void setReportFileType(String filetype) {
        reportFileType = filetype;
    }

    /**
     * Lists every file under the common template directory, each as a path relative to that
     * directory.
     */
    public Vector getNavigationTemplates() throws NdReportException {
        Vector templateList = new Vector();

        String templateRoot = getTemplateRootPath();
        return collectTemplateFiles(templateRoot, templateList);
    }

    /**
     * Resolved on first use by any of the three public methods below and reused afterwards.
     */
    static Class loaderClass;

    /**
     * Synchronization guards the shared template cache that the worker method reads and fills.
     */
    public synchronized String loadContentsTemplate(String reqPath)
            throws NdReportException {
        return loadContentsTemplate(loaderClass == null ? loaderClass =
                classForName("com.quarilix.template.repository.reports.NdReportTemplateLoader")
                : loaderClass, reqPath);
    }

    public synchronized Object loadNavigationTemplate(String reqPath)
            throws NdReportException {
        return loadNavigationTemplate(loaderClass == null ? loaderClass =
                classForName("com.quarilix.template.repository.reports.NdReportTemplateLoader")
                : loaderClass, reqPath);
    }

    public synchronized Object loadBinaryContentsTemplate(String reqPath) {
        return loadBinaryContentsTemplate(loaderClass == null ? loaderClass =
                classForName("com.quarilix.template.repository.reports.NdReportTemplateLoader")
                : loaderClass, reqPath);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying its message,
     * so callers need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; the stream is left open for the caller to
     * close.
     */
    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
