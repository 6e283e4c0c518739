// Stand-in for the page style factory of the smart-forms add-on (the forms generator, not part of
// this code): a page style keeps CSS properties per component and writes them as CSS rules.
package com.quarilix.smartform.core;

import com.quarilix.smartforms.NdDevSmartFormsPageStyle;
import com.quarilix.smartforms.NdDevSmartFormsPageStyleFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class NdDevSmartFormsPageStyleFactoryImpl implements NdDevSmartFormsPageStyleFactory
{
    public NdDevSmartFormsPageStyle createSmartFormPageStyle(String pageid)
    {
        return new PageStyle(pageid);
    }

    /**
     * Styles are "name: value;" lists; a component's rule is written as "#component { ... }".
     * The postfix style of a page is the style of the component named after the page.
     */
    private static class PageStyle implements NdDevSmartFormsPageStyle
    {
        private final String pageId;
        private final Map styles = new LinkedHashMap();

        PageStyle(String pageId)
        {
            this.pageId = pageId;
        }

        public HashMap getComponentStyleAsMap(String componentId)
        {
            HashMap style = (HashMap) styles.get(componentId);
            return style == null ? new HashMap() : new HashMap(style);
        }

        public String getComponentStyleAsString(String componentId)
        {
            StringBuffer text = new StringBuffer();
            Iterator entries = getComponentStyleAsMap(componentId).entrySet().iterator();
            while (entries.hasNext())
            {
                Map.Entry entry = (Map.Entry) entries.next();
                text.append(entry.getKey()).append(": ").append(entry.getValue()).append(";");
            }
            return text.toString();
        }

        public void setComponentStyleByMap(String componentId, HashMap styleMapping)
        {
            styles.put(componentId, new HashMap(styleMapping));
        }

        public void setComponentStyleByString(String componentId, String styleMapping)
        {
            HashMap style = new HashMap();
            StringTokenizer declarations = new StringTokenizer(styleMapping, ";");
            while (declarations.hasMoreTokens())
            {
                String declaration = declarations.nextToken();
                int colon = declaration.indexOf(':');
                if (colon > 0)
                    style.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
            }
            setComponentStyleByMap(componentId, style);
        }

        public String generateCSS()
        {
            StringBuffer css = new StringBuffer();
            Iterator components = styles.keySet().iterator();
            while (components.hasNext())
            {
                String componentId = (String) components.next();
                css.append("#").append(componentId).append(" { ").append(getComponentStyleAsString(componentId)).append(" }\n");
            }
            return css.toString();
        }

        public String getComponentStyleAsStringForPostfix(String pageId)
        {
            return getComponentStyleAsString(pageId == null ? this.pageId : pageId);
        }

        public HashMap getComponentStyleAsMapForPostfix(String pageId)
        {
            return getComponentStyleAsMap(pageId == null ? this.pageId : pageId);
        }
    }
}
