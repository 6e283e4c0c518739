/*
 * Gathers static helpers for reading, writing, copying and deleting files and folders, gzip
 * compression, escaping text for URLs, names, Java literals and HTML, and finding resources. All
 * the byte readers end in the private copy loop, and the file helpers close what they open in
 * finally blocks. Resource lookup turns a path into a class path name (classPathName) and tries
 * the external folders (findInFolders) before or after the class loader; the stream variants open
 * the URL found and return null on any failure. The escapers share hex4 for four-digit lowercase
 * hex.
 */
package com.quarilix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * File, stream and resource helpers, and the text conversions that go with them.
 * <p>
 * Resources are looked up in the class path and in external resource folders (folders on
 * disk that can hold resources in place of the built-in ones, such as those of
 * {@link NdProductInfo#getProductExternalResourceDirs}). A path given with an anchor class is
 * taken relative to the package of that class unless it starts with <code>/</code>.
 */
public class NdIOUtil
{
    /**
     * The size of the chunks that copy reads and writes, and the default first-buffer hint of
     * readAllBytes.
     */
    private static final int BUFFER_SIZE = 8192;

    public static byte[] readAllBytes(InputStream in) throws IOException
    {
        return readAllBytes(in, BUFFER_SIZE);
    }

    /**
     * Reads the stream to its end; the size is a hint for the first buffer. The stream is left
     * open.
     */
    public static byte[] readAllBytes(InputStream in, int sizeHint) throws IOException
    {
        // The floor of 16 keeps a zero or negative hint away from ByteArrayOutputStream, which
        // rejects negative sizes; the buffer grows past the hint as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(sizeHint, 16));
        copy(in, out);
        return out.toByteArray();
    }

    public static byte[] readAllBytes(File file) throws IOException
    {
        InputStream in = new FileInputStream(file);
        try
        {
            // The file length is a long; capping it below Integer.MAX_VALUE keeps the int cast
            // from overflowing. It is only a hint, so a file that changes size in the meantime is
            // still read to its end.
            return readAllBytes(in, (int) Math.min(file.length(), Integer.MAX_VALUE - 8));
        }
        finally
        {
            in.close();
        }
    }

    public static byte[] readFile(String path) throws IOException
    {
        return readAllBytes(new File(path));
    }

    /**
     * Writes the text to the file in UTF-8, replacing what it held.
     */
    public static void saveTextFile(String path, String text) throws IOException
    {
        // FileOutputStream truncates an existing file; closing the writer in finally flushes the
        // buffered characters, and if write fails the file is still closed, possibly holding part
        // of the text.
        Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
        try
        {
            writer.write(text);
        }
        finally
        {
            writer.close();
        }
    }

    public static void copyFile(String fromPath, String toPath) throws IOException
    {
        InputStream in = new FileInputStream(fromPath);
        try
        {
            // Because the target is opened inside the first try, the source is closed even when
            // the target cannot be opened; an existing target is overwritten.
            OutputStream out = new FileOutputStream(toPath);
            try
            {
                copy(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Copies a folder with all it holds into the target folder, which is made if needed.
     */
    public static void copyFolder(String fromPath, String toPath) throws IOException
    {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.isDirectory())
        {
            throw new IOException("Not a folder: " + fromPath);
        }
        if (!to.isDirectory() && !to.mkdirs())
        {
            throw new IOException("Cannot make folder " + toPath);
        }
        // listFiles returns null on an I/O error, and the loop treats that as an empty folder;
        // files of the same names already in the target are overwritten.
        File[] children = from.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            File target = new File(to, children[i].getName());
            if (children[i].isDirectory())
            {
                copyFolder(children[i].getPath(), target.getPath());
            }
            else
            {
                copyFile(children[i].getPath(), target.getPath());
            }
        }
    }

    /**
     * Deletes a folder with all it holds; what cannot be deleted is left in place, and a folder
     * that does not exist is left as it is.
     */
    public static void deleteFolder(String path)
    {
        File folder = new File(path);
        // Children are deleted first because File.delete removes only empty folders; failed
        // deletes are ignored. Given the path of a plain file, listFiles returns null and the last
        // delete removes that file.
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            if (children[i].isDirectory())
            {
                deleteFolder(children[i].getPath());
            }
            else
            {
                children[i].delete();
            }
        }
        folder.delete();
    }

    public static byte[] compress(byte[] data) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        // Closing the gzip stream writes its trailer into the byte buffer, so it must happen
        // before toByteArray.
        out.close();
        return bytes.toByteArray();
    }

    public static byte[] uncompress(byte[] data) throws IOException
    {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try
        {
            // The uncompressed size is guessed at four times the input; this guess only sets the
            // first buffer size.
            return readAllBytes(in, data.length * 4);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Returns the path of <code>path</code> relative to the folder <code>basePath</code>; both
     * may be relative to the current folder.
     */
    public static String getRelativePath(String basePath, String path)
    {
        // normalize drops . and .. parts so the relative path is minimal; relativize throws
        // IllegalArgumentException when the two paths have different roots, such as different
        // Windows drives.
        java.nio.file.Path base = new File(basePath).getAbsoluteFile().toPath().normalize();
        java.nio.file.Path target = new File(path).getAbsoluteFile().toPath().normalize();
        String relative = base.relativize(target).toString();
        // relativize of a path to itself gives empty text, which is returned as a dot. Example:
        // base /a/b and path /a/c/d give ../c/d, with the platform's separator.
        return relative.length() == 0 ? "." : relative;
    }

    /**
     * Returns the URL text with the characters that a URL cannot hold (spaces, controls,
     * non-ASCII and a few signs) percent-encoded as UTF-8.
     */
    public static String convertToURL(String text)
    {
        StringBuilder result = new StringBuilder();
        // Encoding works on the UTF-8 bytes, so one non-ASCII character gives two to four escapes;
        // for example, a space gives %20 and U+00E9 gives %C3%A9. The percent sign is not escaped,
        // so escapes already in the text pass through.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xff;
            // The first bound covers space and the control characters; the second covers DEL and
            // every byte of a multi-byte UTF-8 sequence.
            if (b <= 0x20 || b >= 0x7f || "\"<>\\^`{|}".indexOf(b) >= 0)
            {
                result.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
            else
            {
                result.append((char) b);
            }
        }
        return result.toString();
    }

    /**
     * Replaces each non-ASCII character of a file or entry name by <code>_</code> and its
     * four hex digits, so the name stays unique.
     */
    public static String replaceUnicodeCharsInName(String name)
    {
        StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // 0x7e is the last printable ASCII character, so DEL and everything above it is
            // replaced; for example, U+00E4 becomes _00e4. A character outside the Basic
            // Multilingual Plane is two chars and gives two such groups.
            if (c > 0x7e)
            {
                result.append('_').append(hex4(c));
            }
            else
            {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Returns the text as a character literal: in single quotes, with Java escapes.
     */
    public static String convertToCharacterLiteral(String text)
    {
        return "'" + escape(text, '\'') + "'";
    }

    /**
     * Returns the text as a string literal: in double quotes, with Java escapes.
     */
    public static String convertToStringLiteral(String text)
    {
        return "\"" + escape(text, '"') + "\"";
    }

    /**
     * Returns the text with each character outside ASCII written as <code>\\uXXXX</code>.
     */
    public static String convertToEscapedUnicode(String text)
    {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // This uses the same limit as replaceUnicodeCharsInName; control characters below
            // space are left as they are, unlike in escape.
            if (c > 0x7e)
            {
                result.append("\\u").append(hex4(c));
            }
            else
            {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Returns the text with the characters that HTML gives a meaning to written as entities.
     */
    public static String encodeHtmlString(String text)
    {
        // Null passes through as null. Single quotes are not encoded, so the result fits text and
        // double-quoted attribute values but not single-quoted ones.
        if (text == null)
        {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Opens a resource of a product: from the product's external resource folders, else from
     * the class path relative to the anchor class. Returns null if it is in neither.
     */
    public static InputStream getResourceAsStream(Class anchor, String path, String productName)
    {
        // For a product, its folders are always searched before the class path.
        return getResourceAsStream(anchor, path, NdProductInfo.getProductExternalResourceDirs(productName), true);
    }

    /**
     * Opens a resource from the external resource folders and from the class path relative to
     * the anchor class; the folders are looked in first when <code>foldersFirst</code> is
     * true, last otherwise. Returns null if it is in none.
     */
    public static InputStream getResourceAsStream(Class anchor, String path, String[] resourceDirs, boolean foldersFirst)
    {
        return getResourceAsStream(null, anchor, path, resourceDirs, foldersFirst);
    }

    /**
     * Like {@link #getResourceAsStream(Class, String, String[], boolean)}, with the class path
     * of the given context; without an anchor class the path is taken from the class path root.
     */
    public static InputStream getResourceAsStream(NdClassLoadingContext context, Class anchor, String path,
        String[] resourceDirs, boolean foldersFirst)
    {
        URL url = getResource(context, anchor, path, resourceDirs, foldersFirst);
        try
        {
            // A resource that is found but cannot be opened gives null, the same as one that is
            // not found.
            return url == null ? null : url.openStream();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static URL getResource(Class anchor, String path, String[] resourceDirs, boolean foldersFirst)
    {
        return getResource(null, anchor, path, resourceDirs, foldersFirst);
    }

    /**
     * Opens a resource from the external resource folders and the system class path.
     */
    public static InputStream getSystemResourceAsStream(String path, String[] resourceDirs, boolean foldersFirst)
    {
        URL url = getSystemResource(path, resourceDirs, foldersFirst);
        try
        {
            return url == null ? null : url.openStream();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static URL getSystemResource(String path, String[] resourceDirs, boolean foldersFirst)
    {
        URL url = foldersFirst ? findInFolders(path, resourceDirs) : null;
        if (url == null)
        {
            // Class loader resource names have no leading slash, so a leading slash is removed;
            // the folders get the path unchanged.
            url = ClassLoader.getSystemResource(path.startsWith("/") ? path.substring(1) : path);
        }
        if (url == null && !foldersFirst)
        {
            url = findInFolders(path, resourceDirs);
        }
        return url;
    }

    private static URL getResource(NdClassLoadingContext context, Class anchor, String path,
        String[] resourceDirs, boolean foldersFirst)
    {
        // With foldersFirst the folders are tried first; otherwise they are tried only when the
        // class path finds nothing.
        URL url = foldersFirst ? findInFolders(path, resourceDirs) : null;
        if (url == null)
        {
            String name = classPathName(anchor, path);
            if (context != null)
            {
                // A context takes precedence over the anchor's class loader, though the anchor
                // still decides the package prefix.
                url = context.getResource(name);
            }
            else if (anchor != null)
            {
                // classPathName has already put the anchor's package in front, so the name is made
                // absolute with a leading slash to stop getResource from adding the package again.
                url = anchor.getResource("/" + name);
            }
            else
            {
                url = ClassLoader.getSystemResource(name);
            }
        }
        if (url == null && !foldersFirst)
        {
            url = findInFolders(path, resourceDirs);
        }
        return url;
    }

    private static String classPathName(Class anchor, String path)
    {
        // Example: with anchor com.quarilix.util.NdIOUtil, icons/a.png becomes
        // com/quarilix/util/icons/a.png, while /icons/a.png becomes icons/a.png whatever the
        // anchor; a class in the default package adds nothing.
        if (path.startsWith("/"))
        {
            return path.substring(1);
        }
        if (anchor == null)
        {
            return path;
        }
        String className = anchor.getName();
        int dot = className.lastIndexOf('.');
        return dot < 0 ? path : className.substring(0, dot).replace('.', '/') + "/" + path;
    }

    private static URL findInFolders(String path, String[] resourceDirs)
    {
        for (int i = 0; resourceDirs != null && i < resourceDirs.length; i++)
        {
            // Null entries in the folder list are skipped; the first folder that holds a regular
            // file at that path wins, and a folder of that name does not count.
            if (resourceDirs[i] == null)
            {
                continue;
            }
            File file = new File(resourceDirs[i], path);
            if (file.isFile())
            {
                try
                {
                    return file.toURI().toURL();
                }
                catch (MalformedURLException e)
                {
                    // not a usable file name: look further
                }
            }
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // read with a non-empty buffer returns -1 only at the end of the stream; this loop neither
        // flushes nor closes either stream, which is left to the callers.
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
    }

    private static String escape(String text, char quote)
    {
        StringBuilder result = new StringBuilder(text.length() + 2);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '\b': result.append("\\b"); break;
                case '\t': result.append("\\t"); break;
                case '\n': result.append("\\n"); break;
                case '\f': result.append("\\f"); break;
                case '\r': result.append("\\r"); break;
                case '\\': result.append("\\\\"); break;
                default:
                    // Only the quote of the literal being built is escaped, so a double quote
                    // stays plain in a character literal and a single quote stays plain in a
                    // string literal. Other control characters, and everything above 0x7e, become
                    // a backslash, u and four hex digits.
                    if (c == quote)
                    {
                        result.append('\\').append(c);
                    }
                    else if (c < 0x20 || c > 0x7e)
                    {
                        result.append("\\u").append(hex4(c));
                    }
                    else
                    {
                        result.append(c);
                    }
            }
        }
        return result.toString();
    }

    private static String hex4(char c)
    {
        // toHexString of a char gives one to four lowercase digits, padded on the left to four;
        // for example, 0xe9 gives e9 and then 00e9.
        String hex = Integer.toHexString(c);
        return "0000".substring(hex.length()) + hex;
    }
}
