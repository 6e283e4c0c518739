/*
 * Runs ls -long and turns each parsed output line into a FileVersionInfo holding the entry type
 * and, for list queries, its path and version. A command built for one file answers a yes/no
 * question from its first parsed line: whether the entry is checked out, or whether it is under
 * version control. A command built with no file returns the whole list, which the lock info and
 * status commands match against their maps by path. Three regular expressions, compiled once when
 * the class loads, recognise the type label, a checked-out version and a bracketed annotation.
 */
package com.quarilix.repository.scm.ct;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.scm.NdDefScmCommand;

import java.io.File;
import java.util.ArrayList;

public class NdLsCommand extends NdDefScmCommand {
    public static String CHECKEDOUT = "CHECKEDOUT";
    public static String VIEW_PRIVATE_OBJECT = "view private object";
    private static String versionSeparator = "@@";
    private static String ruleMarker = "Rule:";
    private static String versionLabel = "version";
    private static String directoryVersionLabel = "directory version";
    private static String fileElementLabel = "file element";
    private static String directoryElementLabel = "directory element";
    private static String derivedObjectLabel = "derived object";
    private static String derivedObjectVersionLabel = "derived object version";
    private static String symbolicLinkLabel = "symbolic link";
    /**
     * Shared by all instances and assigned only in the static block below.
     */
    private static NdRegularExpression checkedOutPattern;
    private static NdRegularExpression elementPattern;
    private static NdRegularExpression bracketPattern;
    private File file;
    private String version;
    /**
     * Chooses between the checked-out answer (true) and the version-controlled answer (false); it
     * is read only when file is set.
     */
    private boolean checkedOutQuery;
    /**
     * Created on the first parsed line, so it stays null if no line was parsed.
     */
    private ArrayList results2;

    public NdLsCommand(File file, boolean isCheckedOutCommand) {
        super("ls");
        this.addArgument("-long");
        if (file.isDirectory()) {
            // -d makes ls describe the directory itself instead of listing its contents.
            this.addArgument("-d");
        }
        this.checkedOutQuery = isCheckedOutCommand;
        this.file = file;
    }

    public NdLsCommand() {
        super("ls");
        this.addArgument("-long");
    }

    public void parseOutputLine(String output) {
        FileVersionInfo info = new FileVersionInfo();
        // The element pattern captures the type label, the spaces after it and the rest of the
        // line. Submatches 0 and 2 are read as the label and that rest.
        NdRegExMatch elementMatcher = elementPattern.match(output);
        if (elementMatcher != null && elementMatcher.getMatch() != null) {
            String type = elementMatcher.getSubmatch(0);
            info.type = type;
            String remainder = elementMatcher.getSubmatch(2);
            // A view-private object has no version part, so its whole remainder is the path, which
            // is stored even for a single-file query.
            if (info.type.equals(NdLsCommand.VIEW_PRIVATE_OBJECT)) {
                info.path = remainder.trim();
                this.addResult(info);
                return;
            }
            String path = null;
            String version = null;
            // The last @@ splits the path from the version, after any trailing Rule: clause is cut
            // off. For example "/v/a.c@@/main/3 [x] Rule: /main/LATEST" gives path /v/a.c and
            // version string "/main/3 [x]".
            int ix = remainder.lastIndexOf(NdLsCommand.versionSeparator);
            if (ix != -1) {
                int ruleIx = remainder.lastIndexOf(NdLsCommand.ruleMarker);
                if (ruleIx != -1) {
                    remainder = remainder.substring(0, ruleIx).trim();
                }
                path = remainder.substring(0, ix).trim();
                String versionString = remainder.substring(ix + NdLsCommand.versionSeparator.length()).trim();
                // A version is kept only when the version string has a bracketed part, and it is
                // the text before the bracket. So "/main/3 [x]" yields /main/3, while a plain
                // "/main/3" leaves version null.
                NdRegExMatch bracketMatch = NdLsCommand.bracketPattern.match(versionString);
                if (bracketMatch != null && bracketMatch.getMatch() != null) {
                    version = bracketMatch.getSubmatch(0).trim();
                }

                // A version string holding the path separator followed by CHECKEDOUT, such as
                // /main/CHECKEDOUT from /main/3 where the separator is /, replaces the label with
                // CHECKEDOUT.
                NdRegExMatch checkedOutmatch = NdLsCommand.checkedOutPattern.match(versionString);
                if (checkedOutmatch != null && checkedOutmatch.getMatch() != null) {
                    info.type = NdLsCommand.CHECKEDOUT;
                }
            } else {
                path = remainder.trim();
            }
            // Path and version are recorded only for list queries; a single-file command keeps
            // just the type, which is all getResults reads.
            if (this.file == null) {
                info.path = path;
                info.version = version;
            }
        } else {
            // A line that matches no label still adds an entry, with the localized unknown-type
            // text and no path, so each parsed line yields exactly one entry.
            info.type = NdStrings.getString("UnknownType");
        }
        this.addResult(info);
    }

    public boolean getIsVersionControlled() {
        // Only the first parsed line decides. A view-private type or a missing type counts as not
        // version controlled.
        FileVersionInfo info = (FileVersionInfo) this.results2.get(0);
        if (info != null && (info.type != null) && !info.type.equals(NdLsCommand.VIEW_PRIVATE_OBJECT)) {
            return true;
        }
        return false;
    }

    public boolean getIsCheckedout() {
        FileVersionInfo info = (FileVersionInfo) this.results2.get(0);
        if (info != null && (info.type != null) && info.type.equals(NdLsCommand.CHECKEDOUT)) {
            return true;
        }
        return false;
    }

    public Object getResults() {
        // With a file set, the answer is a Boolean chosen by checkedOutQuery; otherwise the raw
        // list is returned, which is null if no line was parsed.
        if (this.file != null) {
            if (this.checkedOutQuery) {
                boolean result1 = this.getIsCheckedout();
                return new Boolean(result1);
            } else {
                boolean result2 = this.getIsVersionControlled();
                return new Boolean(result2);
            }
        }
        return this.results2;
    }

    private void addResult(Object comp) {
        if (this.results2 == null) {
            this.results2 = new ArrayList();
        }
        this.results2.add(comp);
    }

    public static class FileVersionInfo {
        public String path;
        public String version;
        public String type;

        public FileVersionInfo() {

        }
    }

    static {
        try {
            // A regex backslash precedes File.separator so that the separator, whether / or \, is
            // matched literally.
            checkedOutPattern = new NdRegularExpression("(.*?\\" + File.separator + NdLsCommand.CHECKEDOUT + ")( +from +(.+?))?",
                null);
            elementPattern = new NdRegularExpression("(" + NdLsCommand.versionLabel + "|" + NdLsCommand.directoryVersionLabel + "|"
                + NdLsCommand.fileElementLabel + "|" + NdLsCommand.directoryElementLabel + "|" + NdLsCommand.VIEW_PRIVATE_OBJECT + "|"
                + NdLsCommand.derivedObjectLabel + "|" + NdLsCommand.derivedObjectVersionLabel + "|" + NdLsCommand.symbolicLinkLabel + ")" + "( +)"
                + "(.*)", null);
            bracketPattern = new NdRegularExpression("(.*?)(\\[.*\\])", null);
        } catch (NdRegExSyntaxException e) {
            // A pattern syntax error is rethrown unchecked, so loading the class fails instead of
            // leaving the patterns null.
            throw new NdRepositoryRuntimeException(e);
        }
    }
}
