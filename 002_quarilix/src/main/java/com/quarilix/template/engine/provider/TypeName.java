/*
 * Represents a type referenced by name. It can be built from a stack of words, a plain string, or
 * the text pieces of named content. Equality and hashing depend only on the name. The stored hash
 * is recomputed whenever the name changes, including when bindContext replaces a name that is not
 * built in with the alias the class model resolves for it.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Hashtable;
import java.util.Stack;

class TypeName extends SrlType
{
    private String name;

    /**
     * Used as a set: only key presence matters, and every value is the same placeholder object.
     */
    private static Hashtable builtinTypes = new Hashtable(11, 1.0f);

    static
    {
        Object obj = new Object();

        builtinTypes.put("boolean", obj);
        builtinTypes.put("date", obj);
        builtinTypes.put("duration", obj);
        builtinTypes.put("integer", obj);
        builtinTypes.put("money", obj);
        builtinTypes.put("real", obj);
        builtinTypes.put("string", obj);
        builtinTypes.put("time", obj);
        builtinTypes.put("timestamp", obj);
    }

    TypeName(Stack stk, boolean allowWordConcatenation)
    {
        super(allowWordConcatenation);

        // The top of the stack is the first word of the name.
        this.name = (String) stk.pop();

        if (allowWordConcatenation)
        {
            // Join following words with '_' until a type keyword is reached
            while (!stk.isEmpty())
            {
                String s = (String) stk.pop();

                if (s.equals("array") || s.equals("fixed") ||
                    s.equals("association") || s.equals("to"))
                {
                    // The keyword is pushed back so the caller still sees it. For example, popping
                    // 'order', 'line', 'array' yields 'order_line' and leaves 'array' on top.
                    stk.push(s);

                    break;
                }
                else
                {
                    name = name + "_" + s;
                }
            }
        }

        // The hash must match the final joined name, because equals compares names.
        setHashValue(computeHash());
    }

    TypeName(String name)
    {
        super(false);

        this.name = name;

        setHashValue(computeHash());
    }

    TypeName(NdNamedContent namedContent) throws NdTypeParsingException
    {
        super(false);

        StringBuffer sb = new StringBuffer();
        int cnt = namedContent.getElementCount();

        for (int i = 0; i < cnt; i++)
        {
            NdContentElement element = namedContent.getElementAt(i);

            // Any element that is not text aborts parsing. Text pieces are joined with no
            // separator.
            if (!element.isText())
            {
                throw new NdTypeParsingException(NdStrings.getText("IllegalContentInTextNode"));
            }

            sb.append(((NdText) element).getText());
        }

        name = sb.toString();

        setHashValue(computeHash());
    }

    int computeHash()
    {
        return name.hashCode();
    }

    boolean isUnbounded()
    {
        return false;
    }

    boolean isArray()
    {
        return false;
    }

    boolean isAssociation()
    {
        return false;
    }

    boolean isScalar()
    {
        return false;
    }

    boolean isContainer()
    {
        return true;
    }

    void bindContext(ClassModel classModel)
    {
        // Built-in types are never resolved as aliases
        if (builtinTypes.get(name) == null)
        {
            // A null result leaves the name and hash unchanged.
            String realName = classModel.resolveAlias(name);

            if (realName != null)
            {
                name = realName;

                // Keeps the hash consistent with equals after the rename.
                setHashValue(computeHash());
            }
        }
    }

    public boolean equals(Object other)
    {
        if (other instanceof TypeName)
        {
            return name.equals(((TypeName) other).name);
        }

        return false;
    }

    public String toString()
    {
        return name;
    }
}
