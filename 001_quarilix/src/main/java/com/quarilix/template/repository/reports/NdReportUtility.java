package com.quarilix.template.repository.reports;

import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.reports.stat.NdEntityAdapter;
import com.quarilix.template.repository.reports.stat.NdStaticReportConstants;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Static helpers that turn report entity names into page names and build HTML links to report
 * pages.
 */
public class NdReportUtility {

    private static final int LINK_BUFFER_CAPACITY = 128;
    /**
     * Shortened names are 47 characters plus a counter: suffixes 1 to 999 give 48 to 50
     * characters, and 1000 gives 51.
     */
    private static final int MAX_NAME_LENGTH = 50;
    private static final int NAME_PREFIX_LENGTH = 47;

    /**
     * Returns <code>true</code> if the given string matches the signature format.
     * Returns <code>false</code> otherwise.
     */
    protected static boolean isSignature(String inStr) {
        // Only requires "(" and ")->" to appear somewhere in the string, in any order.
        boolean result = false;
        if ((inStr.indexOf("(") != -1) && (inStr.indexOf(")->") != -1)) {
            result = true;
        }
        return result;
    }

    /**
     * Cleans up the given signature string to remove the return type.
     */
    protected static String cleanSignature(String inStr) {
        // E.g. "f(a:int,b:String)->bool" gives "f:int:String". "f(x)->y" gives "f", because
        // parameters without ":" are dropped. If any parameter has ":", every one must have it.
        String newStr = inStr;
        String validStr;
        String paramStr;
        String token = null;
        StringTokenizer tokenizer = null;
        StringBuffer paramList;

        if (isSignature(inStr)) {
            validStr = inStr.substring(0, inStr.indexOf("("));
            paramStr = inStr.substring(inStr.indexOf("(") + 1, inStr
                    .indexOf(")"));
            tokenizer = new StringTokenizer(paramStr, ",");
            paramList = new StringBuffer("");
            if (paramStr.indexOf(":") != -1) {
                while (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                    paramList.append(token.substring(token.indexOf(":")));
                }
            }
            newStr = validStr + paramList.toString();
        }
        return newStr;
    }

    /**
     * Shortens the name length for entities if it exceeds the maximum length.
     * Retrieves a previously shortened name, if one exists; if not, a new name is calculated.
     */
    protected static String adjustNameLength(NdReportDetails reportDetails, String nameStr) {

        // reportDetails may be null only when nameStr is at most 50 characters. The same long name
        // always maps to the same short name for one report.
        String buf;
        String newName = nameStr;
        String oldName = nameStr;

        if (oldName.length() > MAX_NAME_LENGTH) {
            //Retrieve table to get a list of all items already shortened
            Hashtable lookupTable = reportDetails.getLookupTable();
            newName = (String) lookupTable.get(oldName);

            if (newName == null) {
                buf = oldName.substring(0, NAME_PREFIX_LENGTH);
                // Hashtable.contains checks values, so the counter is unique among shortened
                // names. Two names sharing their first 47 characters get "1" and "2".
                int ndx = 1;

                //Keep looping until a unique value is found
                while (lookupTable.contains(buf + ndx)) {
                    ndx++;
                }
                newName = buf + ndx;
                lookupTable.put(oldName, newName);
            }
        }
        return newName;
    }

    /**
     * Determines if the entity represented by the given entity adapter
     * is a top-level entity.
     */
    public static boolean isTopLevelEntity(NdEntityAdapter child) {
        // Exact, case-sensitive match against TOP_LEVEL_RES_TYPES.
        boolean isTopLevel = false;
        String childRT = child.getType();

        for (int ndx = 0; ndx < NdStaticReportConstants.TOP_LEVEL_RES_TYPES.length; ndx++) {
            if (NdStaticReportConstants.TOP_LEVEL_RES_TYPES[ndx].equals(childRT)) {
                isTopLevel = true;
                break;
            }
        }

        return isTopLevel;
    }

    /**
     * Converts the given object to its clean signature string representation.
     */
    public static String getCleanSignature(NdPromSrlFunctional obj) {
        return cleanSignature(SrlNodeFactory.formatSignatureSimple(obj));
    }

    /**
     * Returns the plural form of the given string.
     * 
     */
    public static String makePlural(String inWord) {
        // E.g. "Class" gives "Classes", "Policy" gives "Policies" and "Rule" gives "Rules"; an
        // empty string gives "s".
        String resultStr = inWord;
        String subString;
        String plural;
        if (resultStr.toLowerCase().endsWith("s")) {
            plural = resultStr + "es";
        } else if (resultStr.toLowerCase().endsWith("y")) {
            subString = resultStr.substring(0, resultStr.length() - 1);
            plural = subString + "ies";
        } else {
            plural = resultStr + "s";
        }
        return plural;
    }

    /**
     * Removes all white spaces from the given string.
     */
    public static String removeWhitespace(String inStr) {

        StringBuffer outStr = new StringBuffer("");
        char[] inChars = inStr.toCharArray();
        char currChar;
        for (int ndx = 0; ndx < inChars.length; ndx++) {
            currChar = inChars[ndx];
            if (!Character.isWhitespace(currChar)) {
            	
                outStr.append(currChar);
            }
        }
        return outStr.toString();
    }

    /**
     * Removes all illegal java characters from a java identifier.
     */
    public static String removeSpecialChars(String inStr) {

        // Digits are kept wherever they occur, so the result may start with a digit.
        StringBuffer outStr = new StringBuffer("");
        char[] inChars = inStr.toCharArray();
        char currChar;

        for (int ndx = 0; ndx < inChars.length; ndx++) {
            currChar = inChars[ndx];
            if (Character.isJavaIdentifierPart(currChar)) {
            	
                outStr.append(currChar);
            }
        }
        return outStr.toString();
    }

    /**
     * Returns a formatted link from the given name.
     */
    public static String convertToLink(NdReportDetails reportDetails,
            String inStr) {
        // The shared table is keyed by the raw input, so the same input always returns its first
        // link.
        Hashtable table = null;
        //Look up a table if it exists, to see if the value is already present.
        if (reportDetails != null) {
            table = reportDetails.getSharedTable();
            Object link = table.get(inStr);

            //If the link is found in the shared table list, return the link entry.
            //Otherwise, build the link.
            if (link instanceof String) {
                return (String) link;
            }
        }

        // Cleaning order is whitespace, non-identifier characters, length, then optional non-ASCII
        // replacement.
        String newStr = removeSpecialChars(removeWhitespace(inStr));
        newStr = adjustNameLength(reportDetails, newStr);

        if (!NdSystemProperties.isRetainNonAsciiCharsInZipEntryName()) {
            newStr = NdIOUtil.replaceUnicodeCharsInName(newStr);
        }

        //If a table exists, check to make sure the new link doesn't already exist in it. If so,
        //then it must build a different key. Otherwise, add a new key/entry to the shared table.

        if (table != null) {
            int count = 1;
            String tempStr = newStr;

            // contains checks values, and suffixes go on the unsuffixed base. E.g. "a b" and "ab"
            // both clean to "ab", so the second becomes "ab_1" and a third "ab_2".
            while (table.contains(newStr)) {
                newStr = tempStr + "_" + count;
                count++;
            }

            table.put(inStr, newStr);
        }

        return newStr;
    }

    /**
     * Builds an HTML anchor tag that links the given text to a target output report page.
     */
    public static String createComplexEntityPageLink(NdReportDetails referenceInfo,
            String linkText, String targetDir, String targetName) {
        // The href is prefix + targetDir + converted name + ".html"; linkText is inserted as
        // given.
        StringBuffer linkBuf = new StringBuffer(LINK_BUFFER_CAPACITY);
        linkBuf.append("<A HREF=\"");
        linkBuf.append(referenceInfo.getPrefix());
        linkBuf.append(targetDir);
        linkBuf.append(convertToLink(referenceInfo, targetName));
        linkBuf.append(".html\">");
        linkBuf.append(linkText);
        linkBuf.append("</A>");
        return linkBuf.toString();
    }

    /**
     * Builds an HTML anchor tag that links the given text to a location in HTML pages.
     */
    public static String createComplexEntityPageInnerLink(
            NdReportDetails referenceInfo, String linkText, String targetDir,
            String targetName, String targetSection, String targetId) {
        // The fragment is targetSection directly followed by the converted targetId, with no
        // separator.
        StringBuffer linkBuf = new StringBuffer(LINK_BUFFER_CAPACITY);
        linkBuf.append("<A HREF=\"");
        linkBuf.append(referenceInfo.getPrefix());
        linkBuf.append(targetDir);
        linkBuf.append(convertToLink(referenceInfo, targetName));
        linkBuf.append(".html#");
        linkBuf.append(targetSection);
        linkBuf.append(convertToLink(referenceInfo, targetId));
        linkBuf.append("\">");
        linkBuf.append(linkText);
        linkBuf.append("</A>");
        return linkBuf.toString();
    }

    /**
     * Builds an HTML anchor tag that links the given text to the directory page.
     */
    public static String createSimpleEntityPageLink(String linkText,
            String targetDir, String targetName) {
        // Uses no prefix and does not convert targetName, only pluralizes it.
        StringBuffer linkBuf = new StringBuffer(LINK_BUFFER_CAPACITY);
        linkBuf.append("<A HREF=\"");
        linkBuf.append(targetDir);
        linkBuf.append(makePlural(targetName));
        linkBuf.append(".html\">");
        linkBuf.append(linkText);
        linkBuf.append("</A>");
        return linkBuf.toString();
    }

    /**
     * Removes all illegal java chars from the given String
     */
    public static String makeNameValid(String s) {
        // A run of whitespace becomes one "_". Other dropped characters do not end the run, so "a
        // - b" gives "a_b".
        StringBuffer result = new StringBuffer("");
        char[] chars = s.toCharArray();
        boolean ignore = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (Character.isJavaIdentifierPart(c)) {
                ignore = false;
                result.append(c);
            } else if (Character.isWhitespace(c)) {
                if (!ignore) {
                    ignore = true;
                    result.append("_");
                }
            }
        }
        return result.toString();
    }

    /**
     * Produces an HTML anchor tag that links the given text to a section within the directory page.
     */
    public static String createSimpleEntityPageInnerLink(
            NdReportDetails referenceInfo, String linkText, String targetDir,
            String targetName) {
        StringBuffer linkBuf = new StringBuffer(LINK_BUFFER_CAPACITY);
        linkBuf.append("<A HREF=\"");
        linkBuf.append(referenceInfo.getPrefix());
        // The page is the plural of targetDir, e.g. "Rule" gives "Rules.html#".
        linkBuf.append(makePlural(targetDir));
        linkBuf.append(".html#");
        linkBuf.append(convertToLink(referenceInfo, targetName));
        linkBuf.append("\">");
        linkBuf.append(linkText);
        linkBuf.append("</A>");
        return linkBuf.toString();
    }
}
