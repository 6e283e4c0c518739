/*
 * Parses the text output of CVS commands (log, status, update and checkout by revision) into
 * repository result-set objects. Each public method scans the lines in order and throws a
 * connection exception if any line carries a host-lookup failure message. Per-entry state such as
 * path, revision, status or lock owner is kept in locals and flushed into a result object when a
 * separator line ends an entry. Most methods trim the caller's array elements in place, and entry
 * paths are turned into element arrays by splitEntryPath with Attic directories dropped. Entries
 * naming either of two excluded file names are left out, and when no entry is found the
 * array-returning methods give one empty result carrying the raw lines.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLabelResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionResultParser;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every parse method works only on local variables and static constants, so one instance can serve
 * successive commands without carrying state between calls.
 */
public class NdDefaultCVSRepositoryVersionResultParser
  implements NdRepositoryVersionResultParser
{
  /**
   * Markers from CVS log, status and update output; the checks in the methods below spell out the
   * same text directly.
   */
  private static final String REVISION_KEY = "revision";
  private static final String DATE_KEY = "date:";
  private static final String AUTHOR_KEY = "author:";
  private static final String HEAD_KEY = "head:";
  private static final String BRANCHES_KEY = "branches:";
  private static final String DASH_SEPARATOR = "----------------------------";
  private static final String EQUALS_SEPARATOR = "=============================================================================";
  private static final String LOCKS_KEY = "locks:";
  private static final String STATUS_KEY = "Status:";
  private static final String REPOSITORY_REVISION_KEY = "Repository revision:";
  private static final String WORKING_REVISION_KEY = "Working revision:";
  private static final String UP_TO_DATE_STATUS = "Up-to-date";
  private static final String NEEDS_UPDATE_STATUS = "Needs Update";
  private static final String NEEDS_PATCH_STATUS = "Needs Patch";
  private static final String UPDATED_CODE = "U";
  private static final String PATCHED_CODE = "P";
  private static final String LOCALLY_MODIFIED_STATUS = "Locally Modified";
  private static final String MODIFIED_CODE = "M";
  private static final String CONFLICT_CODE = "C";
  private static final String SHORT_EQUALS_SEPARATOR = "==========";
  private static final String RCS_FILE_KEY = "RCS file:";
  private static final String UNKNOWN_STATUS = "Unknown";
  private static final String UNVERSIONED_CODE = "?";
  private static final String NO_SUCH_HOST_MESSAGE = "aborted]: no such host";
  private static final String UNKNOWN_HOST_MESSAGE = "Unknown host";
  private static final String CVS_UPDATE_COMMAND = "cvs update";
  private static final String NO_SUCH_FILE_MESSAGE = "No such file or directory";
  private static final String CHECKING_OUT_MESSAGE = "Checking out";
  private static final String CVS_SERVER_PREFIX = "cvs server:";
  private static final String ATTIC_DIR = "Attic";
  /**
   * Value the stage counter in parseHistory reaches once both the revision and the author of an
   * entry have been read, after which lines are treated as comment text.
   */
  private static final int MAX_HISTORY_STAGE = 2;

  /**
   * Only screens for host-lookup failures and otherwise hands the lines back untouched as command
   * output; a null or empty array still reaches setCommandOutput.
   */
  public NdRepositoryVersionResultSet parse(String[] lines)
    throws NdRepositoryVersionException
  {
    NdRepositoryVersionResultSet result = new NdRepositoryVersionResultSet();
    if ((lines != null) && (lines.length > 0)) {
      for (int i = 0; i < lines.length; i++) {
        if ((lines[i].indexOf("aborted]: no such host") >= 0) || 
          (lines[i].indexOf("Unknown host") >= 0)) {
          throw new NdRepositoryVersionScmConnectionException();
        }
      }
    }

    result.setCommandOutput(lines);
    return result;
  }

  /**
   * Reads rlog-style header blocks: an "RCS file:" line gives the path, "head:" the head revision,
   * the line after "locks:" may name the user holding the head, and an equals separator closes the
   * block into one lock result. Per-block values are reset at each separator so they never leak
   * into the next file.
   */
  public NdRepositoryVersionLockResultSet[] parseLockInfo(String[] lines) throws NdRepositoryVersionException
  {
    Vector results = new Vector(1);
    String versionId = new String();
    String lockId = new String();
    String filePath = null;
    int isHeadXref = 1;

    boolean isLocksXref = false;

    if ((lines != null) && (lines.length > 0)) {
      for (int i = 0; i < lines.length; i++) {
        // Trimming writes back into the caller's array, so both the returned command output and
        // the caller see trimmed lines.
        lines[i] = lines[i].trim();

        if ((lines[i].indexOf("aborted]: no such host") >= 0) || 
          (lines[i].indexOf("Unknown host") >= 0)) {
          throw new NdRepositoryVersionScmConnectionException();
        }
        if (lines[i].startsWith("RCS file:")) {
          filePath = lines[i].substring(lines[i].indexOf(':') + 1);
          // Drops the last two characters, so " /repo/proj/a.txt,v" becomes "/repo/proj/a.txt"
          // after the trim.
          filePath = filePath.substring(0, filePath.length() - 2).trim();
        }
        else if (lines[i].startsWith("head:")) {
          versionId = lines[i].substring(lines[i].indexOf(":") + 1).trim();
        }
        else if (lines[i].startsWith("locks:")) {
          isLocksXref = true;
        }
        else if (isLocksXref) {
          int index = lines[i].indexOf(":");

          if ((index >= 0) && (lines[i].substring(index + 1).trim().equals(versionId))) {
            lockId = lines[i].substring(0, index).trim();
          }

          isLocksXref = false;
        } else if (lines[i].startsWith("=============================================================================")) {
          // Blocks with no "RCS file:" line, or whose path contains either excluded file name,
          // produce no result but still reset the state below.
          if ((null != filePath) && 
            (filePath.indexOf(".innovator_repository_attbs") < 0) && 
            (filePath.indexOf("com_quarilix_repository_config.cfg") < 0))
          {
            NdRepositoryVersionLockResultSet result = new NdRepositoryVersionLockResultSet();
            NdFileRepositoryCmdEntryLockInfo lockInfo = new NdFileRepositoryCmdEntryLockInfo();
            lockInfo.setUserId(lockId);
            result.setLockInfo(lockInfo);
            result.setCurrentVersionId(versionId);
            result.setEntryPath(splitEntryPath(filePath));

            results.addElement(result);
          }

          lockId = "";
          versionId = "";
          filePath = null;
          isHeadXref = 1;
        }
      }

    }

    if (results.size() != 0) {
      NdRepositoryVersionLockResultSet[] resultSet = new NdRepositoryVersionLockResultSet[results.size()];
      results.copyInto(resultSet);
      return resultSet;
    }

    // With no blocks, a single empty lock result carrying the trimmed lines is returned, so
    // callers always get at least one element.
    NdRepositoryVersionLockResultSet[] result = new NdRepositoryVersionLockResultSet[1];
    result[0] = new NdRepositoryVersionLockResultSet();
    result[0].setCommandOutput(lines);
    return result;
  }

  /**
   * Walks log output one revision at a time. Header lines are split on spaces and matched token by
   * token; a flag set by a keyword token makes the next unmatched token its value. Once stage
   * reaches 2, later lines form the comment until a dash or equals separator closes the revision
   * into a history entry.
   */
  public NdRepositoryVersionHistoryResultSet parseHistory(String[] lines)
    throws NdRepositoryVersionException
  {
    NdRepositoryVersionHistoryResultSet resultSet = new NdRepositoryVersionHistoryResultSet();

    Vector results = new Vector(1);
    String versionId = new String();
    String comment = new String();
    String dateString = new String();
    String userId = new String();
    String timestamp = new String();

    boolean isCurrentVersionXref = false;
    boolean isRevisionXref = false;
    boolean isHeadXref = false;
    boolean isDateXref = false;
    boolean isAuthorXref = false;

    // Counts the "revision" and "author:" keys seen for the current entry; at 2 the comment lines follow
    int stage = 0;
    if ((lines != null) && (lines.length > 0)) {
      for (int i = 0; i < lines.length; i++) {
        lines[i] = lines[i].trim();

        if ((lines[i].indexOf("aborted]: no such host") >= 0) || 
          (lines[i].indexOf("Unknown host") >= 0)) {
          throw new NdRepositoryVersionScmConnectionException();
        }

        // Keyword flags survive across tokens and lines, so a value may appear on the line after
        // its keyword; the tokenizer splits on spaces only, leaving tabs inside tokens.
        if (stage < 2) {
          StringTokenizer tokenizer = new StringTokenizer(lines[i], " ");

          while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (token.equals("head:")) {
              isHeadXref = true;
            }
            else if (token.startsWith("----------------------------")) {
              isCurrentVersionXref = true;
            }
            else if ((token.equals("revision")) && (isCurrentVersionXref == true)) {
              isRevisionXref = true;
              stage++;
              isCurrentVersionXref = false;
            } else if (token.equals("date:")) {
              isDateXref = true;
            } else if (token.equals("author:")) {
              isAuthorXref = true;
              stage++;
            }
            else
            {
              if (isRevisionXref) {
                // A token such as "1.4\tlocked" keeps only the part before the tab, giving "1.4".
                int index = token.indexOf('\t');

                if (index >= 0) {
                  versionId = token.substring(0, index);
                }
                else
                  versionId = token;

                isRevisionXref = false;
              }
              else if (isDateXref) {
                // The date comes as two tokens, day and time; they are joined as "yyyy/MM/dd
                // HH:mm:ss;" and the trailing semicolon is dropped so the format below can parse
                // it.
                if (tokenizer.hasMoreTokens()) {
                  token += " " + tokenizer.nextToken();
                }
                dateString = token.substring(0, token.length() - 1);
                isDateXref = false;
              }
              else if (isAuthorXref) {
                // Drops the trailing semicolon, so "user;" becomes "user".
                userId = token.substring(0, token.length() - 1);
                isAuthorXref = false;
              }
              else if (isHeadXref) {
                // The value after "head:" goes straight to the result set as the current version
                // id and is not part of any history entry.
                resultSet.setCurrentVersionId(token);
                isHeadXref = false;
              }

            }

          }

        }
        else if ((stage == 2) && (!lines[i].startsWith("branches:")) && (!lines[i].startsWith("----------------------------")) && (!lines[i].startsWith("============================================================================="))) {
          // Comment lines are appended with nothing between them, so a two-line message "fix" and
          // "bug" becomes "fixbug".
          comment = comment.concat(lines[i]);
        } else {
          // Reached at stage 2 only on a "branches:" line, which the continue skips, or on a dash
          // or equals separator, which ends the revision.
          if ((stage != 2) || ((!lines[i].startsWith("----------------------------")) && (!lines[i].startsWith("============================================================================="))))
            continue;
          NdRepositoryVersionHistory result = new NdRepositoryVersionHistory();

          // A revision missing its id, date or author makes the whole parse fail with a content
          // format error instead of skipping that entry.
          if ((versionId.length() != 0) && (dateString.length() != 0) && (userId.length() != 0))
          {
            result.setVersionId(versionId);
            result.setComment(comment);
            result.setUserId(userId);

            try
            {
              // The formatter gets a GMT calendar, so the log time is read as GMT regardless of
              // the default zone; an unparsable date is wrapped in NdRepositoryVersionException.
              Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
              DateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

              dateFormatter.setCalendar(calendar);
              Date date = dateFormatter.parse(dateString);
              result.setTimestamp(date);

              comment = "";
              dateString = "";
              userId = "";

              versionId = "";

              stage = 0;
              // The separator just consumed also opens the next revision, and it was not
              // tokenized, so the flag is set here for the following "revision" line.
              isCurrentVersionXref = true;

              results.addElement(result);
            }
            catch (ParseException e)
            {
              throw new NdRepositoryVersionException(e);
            }
            

          }
          else
          {
            throw new NdRepositoryVersionException(NdStrings.lookup("ContentFormatError"));
          }

        }

      }

    }

    // The history array is set only when at least one revision was parsed; command output is
    // always set to the trimmed lines.
    if (results.size() != 0) {
      NdRepositoryVersionHistory[] histories = new NdRepositoryVersionHistory[results.size()];
      results.copyInto(histories);
      resultSet.setVersionHistory(histories);
    }

    resultSet.setCommandOutput(lines);
    return resultSet;
  }

  /**
   * Reads status output in which an equals separator comes before each file. The first separator
   * only arms the loop; each later one flushes the status, path and revisions gathered since into
   * a result, and the final file is flushed after the loop.
   */
  public NdRepositoryVersionStatusResultSet[] parseStatus(String[] lines) throws NdRepositoryVersionException
  {
    Vector results = new Vector(1);
    boolean isFirstEqualsSeparator = true;

    int versionStatus = 0;
    String filePath = null;
    String repositoryRevision = null;
    String workingRevision = null;

    if ((lines != null) && (lines.length > 0)) {
      for (int i = 0; i < lines.length; i++) {
        lines[i] = lines[i].trim();

        if ((lines[i].indexOf("aborted]: no such host") >= 0) || 
          (lines[i].indexOf("Unknown host") >= 0)) {
          throw new NdRepositoryVersionScmConnectionException();
        }

        if (lines[i].indexOf("Status:") > -1) {
          // Text after the last colon is the status, so "File: a.txt Status: Locally Modified"
          // maps to 3. Needs Update and Needs Patch share 7, and any other text leaves
          // versionStatus as it was.
          String statusString = lines[i].substring(lines[i].lastIndexOf(":") + 1).trim();

          if (statusString.equals("Up-to-date")) {
            versionStatus = 5;
          }
          else if (statusString.equals("Needs Update"))
          {
            versionStatus = 7;
          }
          else if (statusString.equals("Needs Patch"))
          {
            versionStatus = 7;
          }
          else if (statusString.equals("Locally Modified"))
          {
            versionStatus = 3;
          }
          else if (statusString.equals("Unknown"))
          {
            versionStatus = 1;
          }

        }
        else if (lines[i].indexOf("Repository revision:") > -1) {
          // From "1.2\t/repo/proj/a.txt,v" the revision is "1.2" and the path is cut at the first
          // comma to "/repo/proj/a.txt"; without a tab neither value is set.
          lines[i] = lines[i].substring(lines[i].indexOf(":") + 1).trim();

          int index = lines[i].indexOf("\t");

          if (index >= 0) {
            repositoryRevision = lines[i].substring(0, index);
            filePath = lines[i].substring(index + 1);
            filePath = filePath.substring(0, filePath.indexOf(','));
          }
        }
        else if (lines[i].indexOf("Working revision:") > -1) {
          lines[i] = lines[i].substring(lines[i].indexOf(":") + 1).trim();
          // Everything after the first colon is kept, including any tab-separated text after the
          // revision.
          workingRevision = lines[i].substring(0);
        }
        else if ((lines[i].startsWith("==========")) && (isFirstEqualsSeparator)) {
          isFirstEqualsSeparator = false;
        }
        else if (lines[i].indexOf("No such file or directory") >= 0) {
          NdRepositoryVersionStatusResultSet result = new NdRepositoryVersionStatusResultSet();
          result.setVersionStatus(1);
          results.addElement(result);
          break;
        }

        else if (lines[i].startsWith("?")) {
          NdRepositoryVersionStatusResultSet result = new NdRepositoryVersionStatusResultSet();
          result.setVersionStatus(1);
          String unknownPath = lines[i].substring(1).trim();

          if ((unknownPath != null) && (
            (unknownPath.indexOf(".innovator_repository_attbs") >= 0) || 
            (unknownPath.indexOf("com_quarilix_repository_config.cfg") >= 0)))
          {
            continue;
          }

          result.setEntryPath(splitEntryPath(unknownPath));

          results.addElement(result);
        }
        else if (lines[i].startsWith("=========="))
        {
          if (!isFirstEqualsSeparator)
          {
            if ((null != filePath) && 
              (filePath.indexOf(".innovator_repository_attbs") < 0) && 
              (filePath.indexOf("com_quarilix_repository_config.cfg") < 0))
            {
              NdRepositoryVersionStatusResultSet result = new NdRepositoryVersionStatusResultSet();
              result.setVersionStatus(versionStatus);

              // For status 1 only the status is reported; path and revisions are attached for any
              // other code.
              if (versionStatus != 1) {
                result.setEntryPath(splitEntryPath(filePath));
                result.setCurrentVersionId(repositoryRevision);
                result.setWorkingVersionId(workingRevision);
              }

              results.addElement(result);
            }

            versionStatus = 0;
            isFirstEqualsSeparator = false;
            workingRevision = null;
            repositoryRevision = null;
            filePath = null;
          }
        }

      }

      // Flushes the last file, which has no closing separator. With no path but a status set, such
      // as "Status: Unknown" without a repository revision line, a result with a null entry path
      // is still added.
      if (((null != filePath) && 
        (filePath.indexOf(".innovator_repository_attbs") < 0) && 
        (filePath.indexOf("com_quarilix_repository_config.cfg") < 0)) || ((null == filePath) && (versionStatus > 0)))
      {
        NdRepositoryVersionStatusResultSet result = new NdRepositoryVersionStatusResultSet();
        result.setEntryPath(splitEntryPath(filePath));
        result.setVersionStatus(versionStatus);
        result.setCurrentVersionId(repositoryRevision);
        result.setWorkingVersionId(workingRevision);

        results.addElement(result);
      }
    }

    if (results.size() != 0) {
      NdRepositoryVersionStatusResultSet[] resultSet = new NdRepositoryVersionStatusResultSet[results.size()];
      results.copyInto(resultSet);
      return resultSet;
    }

    // As in parseLockInfo, no records means one empty result carrying the trimmed lines.
    NdRepositoryVersionStatusResultSet[] result = new NdRepositoryVersionStatusResultSet[1];
    result[0] = new NdRepositoryVersionStatusResultSet();
    result[0].setCommandOutput(lines);
    return result;
  }

  /**
   * Keeps the lines after the first line mentioning "cvs update", skips lines containing the
   * equals separator, and stops at a "Checking out" line seen after such a separator. Lines here
   * are not trimmed.
   */
  public NdRepositoryVersionResultSet parseGetEntryByVersion(String[] lines)
    throws NdRepositoryVersionException
  {
    Vector resultLines = new Vector(1);
    boolean isUpdateLine = false;
    boolean isFirstEqualsSeparator = false;

    NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();

    if ((lines != null) && (lines.length > 0)) {
      for (int i = 0; i < lines.length; i++) {
        if ((lines[i].indexOf("aborted]: no such host") >= 0) || 
          (lines[i].indexOf("Unknown host") >= 0)) {
          throw new NdRepositoryVersionScmConnectionException();
        }

        if ((!isUpdateLine) && (lines[i].indexOf("cvs update") >= 0)) {
          isUpdateLine = true;
        }
        else if ((isUpdateLine) && (lines[i].indexOf("==========") >= 0)) {
          isFirstEqualsSeparator = true;
        }
        else {
          // A "Checking out" line seen before any separator is collected like other lines.
          if ((isFirstEqualsSeparator) && (lines[i].indexOf("Checking out") >= 0)) {
            break;
          }

          if (isUpdateLine) {
            resultLines.addElement(lines[i]);
          }

        }

      }

      // If nothing followed the update line, or the first collected line is a "cvs server:"
      // message, the result set is returned without command output.
      if ((resultLines.size() == 0) || (((String)resultLines.elementAt(0)).indexOf("cvs server:") >= 0))
      {
        return resultSet;
      }

      String[] outputLines = new String[resultLines.size()];
      resultLines.copyInto(outputLines);
      resultSet.setCommandOutput(outputLines);
    }

    return resultSet;
  }

  /**
   * Each line is classified on its own by parseUpdateLine and rejected lines are dropped; if all
   * are rejected, one empty result carrying the lines is returned. A null array throws on
   * lines.length.
   */
  public NdRepositoryVersionStatusResultSet[] parseUpdate(String[] lines)
    throws NdRepositoryVersionException
  {
    Vector results = new Vector(1);

    for (int i = 0; i < lines.length; i++) {
      if ((lines[i].indexOf("aborted]: no such host") >= 0) || 
        (lines[i].indexOf("Unknown host") >= 0)) {
        throw new NdRepositoryVersionScmConnectionException();
      }

      NdRepositoryVersionStatusResultSet result = parseUpdateLine(lines[i]);

      if (result != null) {
        results.addElement(result);
      }

    }

    if (results.size() != 0) {
      NdRepositoryVersionStatusResultSet[] resultSet = new NdRepositoryVersionStatusResultSet[results.size()];
      results.copyInto(resultSet);
      return resultSet;
    }

    NdRepositoryVersionStatusResultSet[] result = new NdRepositoryVersionStatusResultSet[1];
    result[0] = new NdRepositoryVersionStatusResultSet();
    result[0].setCommandOutput(lines);
    return result;
  }

  public NdRepositoryVersionLabelResultSet parseLabel(String[] lines)
    throws NdRepositoryVersionException
  {
    // Builds an empty label result set without reading the lines.
    NdRepositoryVersionLabelResultSet resultSet = new NdRepositoryVersionLabelResultSet();
    return resultSet;
  }

  /**
   * Reads one update line of the form "code path", so "M dir/a.txt" gives code "M" and path
   * "dir/a.txt". Returns null for lines without a space, for multi-character or unlisted codes,
   * and for excluded file names.
   */
  private NdRepositoryVersionStatusResultSet parseUpdateLine(String line) throws NdRepositoryVersionException
  {
    NdRepositoryVersionStatusResultSet resultSet = new NdRepositoryVersionStatusResultSet();

    String code = null;
    String filePath = null;
    int index = 0;

    if ((index = line.trim().indexOf(' ')) >= 0)
    {
      code = line.substring(0, index);
      filePath = line.substring(index);
      filePath = filePath.trim();

      if ((filePath != null) && 
        (((filePath.lastIndexOf(".innovator_repository_attbs") >= 0) || 
        (filePath.lastIndexOf("com_quarilix_repository_config.cfg") >= 0))))
      {
        return null;
      }

    }
    else
    {
      return null;
    }

    // C sets only the merge-conflict flag and leaves the status unset; U and P map to 7, M to 3
    // and ? to 1, the codes parseStatus uses for the same states.
    if (code.length() == 1) {
      if (code.equals("C")) {
        resultSet.setMergeConflict(true);
        resultSet.setEntryPath(splitEntryPath(filePath));
        return resultSet;
      }
      if ((code.equals("U")) || (code.equals("P"))) {
        resultSet.setVersionStatus(7);
        resultSet.setEntryPath(splitEntryPath(filePath));
        return resultSet;
      }
      if (code.equals("M")) {
        resultSet.setVersionStatus(3);
        resultSet.setEntryPath(splitEntryPath(filePath));
        return resultSet;
      }
      if (code.equals("?")) {
        resultSet.setVersionStatus(1);
        resultSet.setEntryPath(splitEntryPath(filePath));
        return resultSet;
      }

    }

    return null;
  }

  // Splits a path on its separator, leaving out "Attic" directories
  private String[] splitEntryPath(String filePath)
  {
    Vector pathElements = new Vector(1);
    String searchString = null;

    if (filePath != null)
    {
      // A backslash anywhere wins over a slash, so a mixed path splits on backslashes only. For
      // example "/repo/proj/Attic/a.txt" gives {"repo", "proj", "a.txt"}, since StringTokenizer
      // drops the empty leading element.
      if (filePath.indexOf('\\') > -1)
        searchString = "\\";
      else if (filePath.indexOf('/') > -1) {
        searchString = "/";
      }

      if (null != searchString)
      {
        StringTokenizer tokenizer = new StringTokenizer(filePath, searchString);

        while (tokenizer.hasMoreTokens()) {
          String currElement = tokenizer.nextToken();

          if (!currElement.equalsIgnoreCase("Attic"))
            pathElements.addElement(currElement);
        }
      }
      else {
        // A path without separators becomes a one-element array.
        pathElements.addElement(filePath);
      }

    }

    String[] splitPath = null;

    // A null path leaves the vector empty, so null is returned rather than an empty array.
    if (pathElements.size() > 0) {
      splitPath = new String[pathElements.size()];
      pathElements.copyInto(splitPath);
    }

    return splitPath;
  }
}
