/*
 * Builds and takes apart small HTML fragments for cell text. It wraps text in html, body or table
 * markup, escapes and unescapes spaces, angle brackets and entities, encodes three integers and a
 * flag into a compact key, and formats a decision table cell's rendering values. Markup choices
 * depend on the isUsingSwing111 flag of NdSystemProperties. The cell wrapper is fixed once when
 * the class loads, while wrapBody checks the flag on each call.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.HtmlTextFilter;

import java.awt.Color;
import java.text.MessageFormat;

public class HtmlUtils {

    public static final String HTML_START = "<html>";
    public static final String HTML_END = "</html>";
    private static final String BODY_STYLE_START = "<body style=\"color:#";
    private static final String BODY_STYLE_END = "\">";
    private static final String BODY_END = "</body>";
    private static final String NBSP = "&nbsp;";
    private static final String LT_ENTITY = "&lt;";
    private static final String GT_ENTITY = "&gt;";
    private static final String AMP_ENTITY = "&amp;";
    private static String CELL_PREFIX;
    private static String CELL_SUFFIX;

    static {
        // With the flag set, a cell is padded with one non-breaking space on each side. Otherwise
        // it is placed in a borderless, unpadded single-cell table whose td is nowrap.
        if (NdSystemProperties.isUsingSwing111()) {
            CELL_PREFIX = "&nbsp;";
            CELL_SUFFIX = "&nbsp;";
        } else {
            CELL_PREFIX = "<table border=0 cellspacing=0 cellpadding=0 marginheight=0 marginwidth=0><tr><td nowrap>";
            CELL_SUFFIX = "</td></tr></table>";
        }
    }

    /**
     * Only under the flag is the text placed in a body whose style sets the foreground color.
     * Otherwise the color argument is ignored.
     */
    private static String wrapBody(String orig, Color color) {
        if (NdSystemProperties.isUsingSwing111()) {
            return new StringBuffer().append(BODY_STYLE_START).append(
                toHexColor(color)).append(BODY_STYLE_END).append(orig).append(
                BODY_END).toString();
        }
        return orig;
    }

    /**
     * Case-insensitive check that the whole string starts with <html> and ends with </html>. A
     * null value throws.
     */
    public static boolean isHtml(String value) {
        String upper = value.toLowerCase();

        if (upper.startsWith(HTML_START) && upper.endsWith(HTML_END)) {
            return true;
        }
      return false;
    }

    /**
     * For example, "x" with pure red under the flag becomes <html><body
     * style="color:#ff0000">x</body></html>. Without the flag it becomes <html>x</html>.
     */
    public static String wrapHtml(String orig, Color color) {

        StringBuffer result = new StringBuffer();

        result.append(HTML_START);
        result.append(wrapBody(orig, color)).append(HTML_END);

        return result.toString();
    }

    public static String wrapCell(String orig) {
        StringBuffer result = new StringBuffer();
        result.append(CELL_PREFIX).append(orig).append(CELL_SUFFIX);
        return result.toString();
    }

    /**
     * Ampersands are left alone, so an existing "&lt;" in the input passes through unchanged.
     */
    public static String escapeAngleBrackets(String orig) {
        String result = orig;

        result = replaceRepeatedly(result, "<", LT_ENTITY);
        result = replaceRepeatedly(result, ">", GT_ENTITY);

        return result;
    }

    public static String escapeSpaces(String orig) {
        return replaceRepeatedly(orig, " " , NBSP);
    }

    public static String unescapeSpacesAndBrackets(String orig) {

        String result = orig;

        // &amp; must be decoded last. That way "&amp;lt;" becomes the literal "&lt;" rather than
        // "<".
        result = replaceRepeatedly(result, NBSP, " ");
        result = replaceRepeatedly(result, LT_ENTITY, "<");
        result = replaceRepeatedly(result, GT_ENTITY, ">");
        result = replaceRepeatedly(result, AMP_ENTITY, "&");

        return result;
    }

    /**
     * Escapes a '<' only when it is the last character or is followed by whitespace or '='. This
     * keeps tags like "<b>" intact. For example, "a < b <= c<d" becomes "a &lt; b &lt;= c<d".
     */
    public static String escapeLessThan(String orig) {

        int idx = 0;
        String result = orig;

        while ((idx = result.indexOf('<', idx)) != -1) {

            boolean shouldEscape = false;
            String remainder = "";

            if (idx+1 >= result.length()) {
                shouldEscape = true;
            } else {
                // Look at next char:
                char next = result.charAt(idx+1);

                if (Character.isWhitespace(next) || (next == '=')) {
                    shouldEscape = true;
                }
                remainder = result.substring(idx+1);
            }

            if (shouldEscape) {
                String prefix = result.substring(0, idx);
                result = prefix + LT_ENTITY + remainder;
                // Skipping past the inserted entity resumes the scan after it, at the character
                // that followed '<'.
                idx = idx + LT_ENTITY.length();
            } else {
                idx++;
            }
        }

        return result;
    }

    private static String toHexColor(Color color) {
        // getRGB returns ARGB. When the alpha is at least 0x10, the hex string has eight digits,
        // and dropping the first two leaves RRGGBB. For example, opaque red gives "ffff0000",
        // which becomes "ff0000".
        return Integer.toHexString(color.getRGB()).substring(2);
    }

    /**
     * Each search resumes after the inserted text. This lets a replacement that contains find,
     * such as " " with "&nbsp;", finish without rescanning its own output.
     */
    private static String replaceRepeatedly(String orig, String find, String replace) {
        int idx = 0;
        int spaceLen = find.length();
        String result = orig;

        while ((idx = result.indexOf(find,idx)) != -1) {

            String prefix = result.substring(0, idx);
            String suffix = result.substring(idx+spaceLen);
            result = prefix + replace + suffix;

            // Example: "a b" with " " replaced by "&nbsp;". The match at 1 gives "a&nbsp;b", idx
            // becomes 7, and the next search from 7 finds nothing.
            idx += replace.length();
        }

        return result;
    }

    //-- keys

    private static final char KEY_SEPARATOR = ':';
    private static final char TRUE_FLAG = 'B';
    private static final char FALSE_FLAG = 'N';

    /**
     * Produces the flag letter followed by the three numbers joined by ':'. For example, (2, 5, 7,
     * true) gives "B2:5:7" and (2, 5, 7, false) gives "N2:5:7". The capacity of 12 is only an
     * initial size.
     */
    public static String encodeKey(int first, int middle, int last, boolean key) {
        StringBuffer buff = new StringBuffer(12);
        buff.append(key ? TRUE_FLAG : FALSE_FLAG);
        buff.append(first);
        buff.append(KEY_SEPARATOR);
        buff.append(middle);
        buff.append(KEY_SEPARATOR);
        buff.append(last);

        return buff.toString();
    }

    public static boolean isTrueKey(String key) {
        return key.charAt(0) == TRUE_FLAG;
    }

    /**
     * Reads between the flag letter and the first ':'. For "B2:5:7" this is "2".
     */
    public static int parseKeyFirst(String key) {
        int first = Integer.parseInt(key.substring(1, key.indexOf(KEY_SEPARATOR)));
        return first;
    }

    public static int parseKeyMiddle(String key) {
        // Reads between the first and last ':'. For "B2:5:7" this is "5", so the key must contain
        // two separators.
        int middle = Integer.parseInt(key.substring(key.indexOf(KEY_SEPARATOR) + 1, key.lastIndexOf(KEY_SEPARATOR)));
        return middle;
    }

    public static int parseKeyLast(String key) {
        int last = Integer.parseInt(key.substring(key.lastIndexOf(KEY_SEPARATOR) + 1));
        return last;
    }

    /**
     * Replaces non-overlapping matches from left to right, copying the text between them into a
     * buffer. Inserted text is never rescanned, so replacing "&amp;" with "&" turns "&amp;amp;"
     * into "&amp;".
     */
    public static String replaceAll(String origString, String search, String replace) {
        StringBuffer buff = new StringBuffer();

        int startPosition = 0;
        int pos = 0;
        while((pos = origString.indexOf(search, startPosition)) >= 0) {
            buff.append(origString.substring(startPosition, pos));
            buff.append(replace);
            startPosition = pos + search.length();
        }

        buff.append(origString.substring(startPosition));

        return buff.toString();
    }

    public static String unescapeEntities(String str) {
        // The HtmlTextFilter pass runs before the entities are decoded. As in
        // unescapeSpacesAndBrackets, &amp; comes last so "&amp;gt;" ends as "&gt;".
        str = HtmlTextFilter.filter(str);
        str = replaceAll(str, "&nbsp;", " ");
        str = replaceAll(str, "&gt;", ">");
        str = replaceAll(str, "&lt;", "<");
        str = replaceAll(str, "&amp;", "&");
        return str;
    }

    /**
     * Returns an empty string when the renderer has no rendering description. The description only
     * serves as a MessageFormat pattern in the non-list case.
     */
    public static String formatRenderedValue(NdDecTableCellInfo impl,
        String separator) {

        String val = "";
        NdRangeTableCellRenderingInfo renderer = impl.getRenderingInfo();
        String format = renderer.getRenderingDescription();
        if (format != null) {
            MessageFormat mf = new MessageFormat("");
            // List values are joined with a separator after each one, so {"a","b"} with "," gives
            // "a,b,". A null array gives "".
            if (renderer.isInstantiationList()) {
                String[] values = renderer.getValues();
                for (int i = 0; (values != null) && (i < values.length); i++) {
                    val += values[i] + separator;
                }

            } else {
                // The pattern is entity-decoded before use and each value fills its numbered slot.
                // For example, "{0} &lt; {1}" with {"1","5"} gives "1 < 5".
                format = HtmlUtils.unescapeEntities(format);
                String[] values = renderer.getValues();
                mf.applyPattern(format);
                val = mf.format(values);
            }
        }
        return val;
    }

}
