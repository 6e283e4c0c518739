package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>TemplatePath</code> class encapsulates a single element within
 * a path of <code>NdName</code>'s. A path element may either contain a reference
 * to a single parameter, or it may contain a reference to a parameter list,
 * along with an index into that list.
 * 
 * <p>Literal indexes are expressed as integers. If an index token is not parseable
 * as an integer, then the token will be treated as the name of a parameter.</p>
 * 
 */
public class TemplatePath
{
  // LIFECYCLE

  /**
   * Constructor.
   * @param name the name used to refer to the parameter or parameter list.
   * @param instantiation an open instantiation to which the name applies; may be <code>null</code>.
   */
  public TemplatePath(NdName name, NdInstantiation instantiation)
  {
    super();
    this.name = name;
    this.instantiation = instantiation;
  }

  /**
   * Constructor.
   * @param name the name used to refer to the parameter or parameter list.
   * @param instantiation an open instantiation to which the name applies; may be <code>null</code>.
   */
  public TemplatePath(String name, NdInstantiation instantiation)
  {
    // The string is wrapped as an NdLocalName, with no repository involved.
    this(new NdLocalName(name), instantiation);
  }

  /**
   * Creates an array of <code>TemplatePath</code>'s from a path expression. A path expression
   * consists of the text representation of an <code>NdName</code> or, optionally, several
   * representations of <code>NdName</code>'s separated by <code>TemplatePath.SEPARATOR</code>'s.
   * @param path the path expression; if <code>null</code> will be regarded as an empty path.
   * @return the parsed path elements.
   * @throws NdTemplateInvalidPathException if the argument is in an invalid format.
   */
  public static TemplatePath[] parse(String path) throws NdTemplateInvalidPathException
  {
    return parse(path, null);
  }

  /**
   * Creates an array of <code>TemplatePath</code>'s from a path expression. A path expression
   * consists of the text representation of an <code>NdName</code> or, optionally, several
   * representations of <code>NdName</code>'s separated by <code>TemplatePath.SEPARATOR</code>'s.
   * @param path the path expression; if <code>null</code> will be regarded as an empty path.
   * @param instantiation an open instantiation to which the path expression applies, may be
   *          <code>null</code>; its manager, if any, is used for parsing.
   * @return the parsed path elements.
   * @throws NdTemplateInvalidPathException if the argument is in an invalid format.
   */
  public static TemplatePath[] parse(String path, NdInstantiation instantiation) throws NdTemplateInvalidPathException
  {
    // When an instantiation is given, its manager supplies the repository used for parsing.
    return parse(path, instantiation, instantiation != null ? instantiation.getManager() : null);
  }

  /**
   * Creates an array of <code>TemplatePath</code>'s from a path expression. A path expression
   * consists of the text representation of an <code>NdName</code> or, optionally, several
   * representations of <code>NdName</code>'s separated by <code>TemplatePath.SEPARATOR</code>'s.
   * @param path the path expression; if <code>null</code> will be regarded as an empty path.
   * @param instantiation an open instantiation to which the path expression applies, may be <code>null</code>.
   * @param manager a <code>NdTemplateManager</code> whose repository is used for creating names;
   *          may be <code>null</code>.
   * @return the parsed path elements.
   * @throws NdTemplateInvalidPathException if the argument is in an invalid format.
   */
  public static TemplatePath[] parse(String path, NdInstantiation instantiation, NdTemplateManager manager) throws NdTemplateInvalidPathException
  {
    try
    {
      // With no manager, a null repository is passed on to NdName.createName.
      return parseElements(path, instantiation, manager != null ? manager.getRepository() : null);
    }
    catch (NdIllegalSyntaxException e)
    {
      // Syntax errors keep their detail text; other template errors are wrapped along with the
      // path.
      throw new NdTemplateInvalidPathException(path, e.getDetail());
    }
    catch (NdTemplateException e)
    {
      throw new NdTemplateInvalidPathException(e, path);
    }
  }

  /**
   * Joins an array of path element names with <code>SEPARATOR</code>'s.
   * @param path the array of path elements to join.
   * @param last the index of the last path to join.
   */
  public static String joinPath(TemplatePath[] path, int last)
  {
    StringBuffer b = new StringBuffer();
    // last is inclusive: 0 joins one element, -1 gives "", and a value of path.length or more goes
    // past the end of the array.
    for (int i = 0; i <= last; i++)
    {
      if (i != 0)
        b = b.append(SEPARATOR);
      b = b.append(path[i].toString());
    }

    return b.toString();
  }

  /**
   * Specialization of String tokenizer which can push items back.
   */
  private static class PathTokenizer extends StringTokenizer
  {

    /**
     * Constructor.
     * @param s
     * @param delim
     */
    PathTokenizer(String s, String delim)
    {
      super(s, delim, true);
    }

    /**
     * Pushes a string back.
     */
    void pushBack(String s)
    {
      // Holds a single token; a second pushBack before a read replaces the first.
      pushedBackToken = s;
    }

    public boolean hasMoreTokens()
    {
      // A held-back token counts as remaining input even after the underlying tokenizer is
      // exhausted.
      if (pushedBackToken == null && !super.hasMoreTokens())
        return false;

      return true;
    }

    public String nextToken()
    {
      String s;
      if (pushedBackToken == null)
        s = super.nextToken();
      else
      {
        s = pushedBackToken;
        pushedBackToken = null;

      }

      return s;
    }

    private String pushedBackToken = null;
  }

  /**
   * Creates an array of <code>TemplatePath</code>'s from a path expression.
   * @param path the path expression to parse; if <code>null</code> it will be treated
   *          as "".
   * @param instantiation the instantiation given to each created path element.
   * @param repository the repository to use for resolving UID's.
   * @return an array of <code>TemplatePath</code>'s.
   */
  private static TemplatePath[] parseElements(String path, NdInstantiation instantiation, NdRepository repository) throws NdTemplateInvalidPathException, NdIllegalSyntaxException, NdTemplateException
  {
    if (path == null)
      path = "";

    // Delimiters are returned as tokens, so the parser sees every ".", ":", "[" and "]" and can
    // check the grammar.
    PathTokenizer tokens = new PathTokenizer(path, DELIMITERS);
    Vector combinedVctr = new Vector();

    while (tokens.hasMoreTokens())
    {
      String name = tokens.nextToken();

      if (tokens.hasMoreTokens())
      {
        String delim = tokens.nextToken();

        if (delim.equals("["))
        {
          // Set when the list or length form has already added its element, so the literal-index
          // step below is skipped.
          boolean lengthUsed = false;
          String indexName;

          try
          {
            indexName = readQuotedToken(tokens);
            // The form "name[]" adds an element with no index and must be the last element;
            // anything after it makes the path invalid.
            if (indexName.equals("]"))
            {
              if (tokens.hasMoreTokens())
                throw new NdTemplateInvalidPathException(path);
              combinedVctr.addElement(new IndexedPathElement(name, instantiation));
              break;
            }

            // From here the bracket holds one of three forms: "name[index[list]]",
            // "name[index:length]" or "name[index]".
            delim = readQuotedToken(tokens);
            if (delim.equals("["))
            {
              String listName = readQuotedToken(tokens);
              delim = readQuotedToken(tokens);
              if (!delim.equals("]"))
                throw new NdTemplateInvalidPathException(path);

              delim = readQuotedToken(tokens);
              if (!delim.equals("]"))
                throw new NdTemplateInvalidPathException(path);

              combinedVctr.addElement(new ListPathElement(name, NdName.createName(indexName, repository), listName, instantiation));

              lengthUsed = true;
            }
            else
            {
              if (delim.equals(":"))
              {
                delim = readQuotedToken(tokens);
                String lengthName = delim;

                delim = readQuotedToken(tokens);
                if (!delim.equals("]"))
                  throw new NdTemplateInvalidPathException(path);

                combinedVctr.addElement(new IndexedPathElement(name, indexName, NdName.createName(lengthName, repository), instantiation));

                lengthUsed = true;
              }
              else
              {
                if (!delim.equals("]"))
                  throw new NdTemplateInvalidPathException(path);
              }
            }
          }
          catch (NoSuchElementException e)
          {
            throw new NdTemplateInvalidPathException(path);
          }

          // After a closing bracket only a separator may follow. A trailing separator is accepted
          // and adds nothing.
          if (tokens.hasMoreTokens())
          {
            delim = tokens.nextToken();
            if (!delim.equals(SEPARATOR))
              throw new NdTemplateInvalidPathException(path);
          }

          if (!lengthUsed) // literal index
          {
            try
            {
              // A negative literal such as "a[-1]" is rejected. A value too large for an int
              // throws NumberFormatException and is used as a parameter name instead.
              int indexValue = Integer.valueOf(indexName).intValue();
              if (indexValue < 0)
                throw new NdTemplateInvalidPathException(path);
              combinedVctr.addElement(new IndexedPathElement(name, indexValue, instantiation));
            }
            catch (NumberFormatException e)
            {
              combinedVctr.addElement(new ListPathElement(name, NdName.createName(indexName, repository), instantiation));
            }
          }
        }
        else
        {
          // A plain name must be followed by a separator; a stray ":" or "]" makes the path
          // invalid.
          if (delim.equals(SEPARATOR))
            combinedVctr.addElement(new TemplatePath(name, instantiation));
          else
            throw new NdTemplateInvalidPathException(path);
        }
      }
      else
        combinedVctr.addElement(new TemplatePath(name, instantiation));
    }

    // CREATE ARRAY AND RETURN IT

    TemplatePath[] combined = new TemplatePath[combinedVctr.size()];
    combinedVctr.copyInto(combined);
    return combined;
  }

  /**
   * Reads tokens from the tokenizer to determine specifically if the token is quoted. A
   * token is treated as quoted if it begins with "/"; separators "." following it are then
   * joined into the token together with the token after each separator.
   */
  private static String readQuotedToken(PathTokenizer tokens)
  {
    // A token starting with "/" takes in each following "." and the token after it, so "/x.y.z"
    // comes back as one token. Anything else is returned unchanged.
    String token = tokens.nextToken();
    if (token.startsWith("/"))
    {
      StringBuffer quotedTokenBuffer = new StringBuffer(token);
      while (tokens.hasMoreTokens())
      {
        token = tokens.nextToken();
        if (!token.equals(SEPARATOR))
        {
          // Only one token can be held back, and the next nextToken call returns it first.
          tokens.pushBack(token);
          break;
        }
        quotedTokenBuffer.append(token); // since separator
        // A separator at the very end has no following token and throws NoSuchElementException,
        // which the caller turns into an invalid path.
        quotedTokenBuffer.append(tokens.nextToken());
      }

      return quotedTokenBuffer.toString();
    }
    else
      return token;
  }

  /**
   * Returns an error message corresponding to a <code>NdInvalidPathElementException</code> thrown
   * during template resolution due to a faulty path element.
   * @param path the path under resolution.
   * @param error the error which indicates the reason for failure.
   */
  static String buildErrorMessage(TemplatePath[] path, NdInvalidPathElementException error)
  {
    StringBuffer pathBuf = new StringBuffer();
    // Joins every element with '.', the same character as SEPARATOR.
    for (int i = 0; i < path.length; i++)
    {
      if (i != 0)
        pathBuf.append('.');
      pathBuf.append(path[i]);
    }

    return formatErrorMessage(pathBuf.toString(), error);
  }

  static String formatErrorMessage(String path, NdInvalidPathElementException error)
  {
    String msg = null;
    // Codes 0, 1, 4, 5 and 6 match those raised in dereferenceTemplate. Any code not listed here
    // leaves msg null.
    switch (error.getCode())
    {
      case 0:
        msg = NdStrings.formatTwo("PreviousElementPointsToValued", path, error.getPathPart());
        break;

      case 1:
        msg = NdStrings.formatTwo("CouldNotLocateParameter", path, error.getPathPart().getName());
        break;

      case 2:
        msg = NdStrings.formatTwo("IsNotParameterListOrParameter", path, error.getPathPart().getName());
        break;

      case 3:
        msg = NdStrings.formatTwo("IsParameterListOrParameterSelection", path, error.getPathPart().getName());
        break;

      case 4:
        msg = NdStrings.formatThree("UnableToLocateTemplate", path, error.getName(), error.getPathPart());
        break;

      case 5:
        msg = NdStrings.formatThree("UnableToLoadTemplate", path, error.getName(), error.getPathPart());
        break;

      case 6:
        msg = NdStrings.formatTwo("NullTemplateReferenceEncounteredAt", path, error.getPathPart());

      default:
        break;
    }

    return msg;
  }

  // ACCESS

  /**
   * Returns the name of the element.
   */
  public NdName getName()
  {
    return name;
  }

  NdInstantiation getInstantiation()
  {
    return instantiation;
  }

  // CONVERSION

  /**
   * Returns the simple textual name of the path element.
   */
  public String toString()
  {
    return name.toString();
  }

  // ACTIONS

  /**
   * Resolves the template of the parameter named by this element within a parent template.
   * @param template the parent template.
   * @return the template of the parameter.
   * @throws NdTemplateInvalidPathException if the parameter could not be found.
   */
  public NdTemplate resolveTemplate(NdTemplate template) throws NdTemplateException
  {
    NdAbstractParameter param = template.lookupParameter(name);
    if (param == null)
      throw new NdTemplateInvalidPathException(name);

    return param.getTemplate();
  }

  NdInstantiationElement findElement(NdInstantiationElement parent)
  {
    NdInstantiationElement[] elements = parent.getElements();
    // Returns the first child whose reference equals this name, or null if none does.
    for (int i = 0; i < elements.length; i++)
    {
      if (name.equals(elements[i].getReference()))
        return elements[i];
    }

    return null;
  }

  /**
   * Returns <code>true</code> if the path element can be resolved into a <code>NdTemplate</code>.
   * Returns <code>false</code> if attempts to fetch a value.
   */
  boolean isResolvable()
  {
    // This base element always reports true.
    return true;
  }

  // INTERNALS

  /**
   * Internal method for looking up a parameter for this path element.
   * @param template the template owning the parameter.
   * @return the parameter.
   * @throws NdTemplateException if an error occurred while attempting to look it up.
   */
  public NdAbstractParameter lookupParameter(NdTemplate template) throws NdTemplateException
  {
    return template.lookupParameter(name);
  }

  /**
   * Internal method for looking up a parameter for this path element relative to
   * an instantiation element.
   * @param element the instantiation element whose template owns the parameter.
   * @return the parameter.
   * @throws NdTemplateException if an error occurred while attempting to look it up.
   */
  NdAbstractParameter lookupElementParameter(NdInstantiationElement element) throws NdTemplateException
  {
    return lookupParameter(element.getTemplate());
  }

  /**
   * Internal method for resolving a template reference relative to the given
   * parent template.
   * @param parent the parent of this path element.
   * @return the resolved template.
   * @throws NdInvalidPathElementException if the parent is valued, the parameter could not
   *           be found, or the referenced template could not be resolved.
   */
  NdTemplate dereferenceTemplate(NdTemplate parent) throws NdInvalidPathElementException
  {
    // A valued parent has no parameters to look up, so it is reported as code 0.
    if (parent.isValued())
      throw new NdInvalidPathElementException(this, 0);

    // The cast relies on every non-valued parent being an NdStructuredTemplate.
    NdStructuredTemplate structParent = (NdStructuredTemplate) parent;
    NdAbstractParameter param = structParent.lookupParameter(name);
    if (param == null)
      throw new NdInvalidPathElementException(this, 1);
    else
    {
      try
      {
        return parent.lookup(param.getReference());
      }
      catch (NdInvalidTemplateException e)
      {
        throw new NdInvalidPathElementException(this, param.getReference(), 4);
      }
      catch (NdNullTemplateReferenceException e)
      {
        throw new NdInvalidPathElementException(this, 6);
      }
      catch (NdTemplateException e)
      {
        throw new NdInvalidPathElementException(this, param.getReference(), 5);
      }
    }
  }

  /**
   * Internal method for resolving this path element relative to the given
   * instantiation element.
   * @param parent the parent of this path element.
   * @return the resolved instantiation element.
   * @throws NdTemplateException if the element could not be resolved.
   */
  NdInstantiationElement dereference(NdInstantiationElement parent) throws NdTemplateException
  {
    // Needs a non-null instantiation, even though the constructors accept null.
    NdProviderContext context = instantiation.getProviderContext();
    // The pop in the finally block keeps the context's element stack balanced even when resolution
    // throws.
    context.pushCurrentElement(null);
    try
    {
      return parent.dereference().resolvePath(this, parent);
    }
    finally
    {
      context.popCurrentElement();

    }
  }

  // ATTRIBUTES

  /**
   * The name of this path element.
   */
  private NdName name;

  /**
   * The scope for this element name.
   */
  private NdInstantiation instantiation;

  // CONSTANTS

  /**
   * Separator for forming path expressions out of individual elements.
   */
  public final static String SEPARATOR = ".";

  /**
   * Delimiters used for tokenizing path expressions.
   */
  private final static String DELIMITERS = SEPARATOR + ":[]";
}
