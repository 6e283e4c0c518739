/*
 * Money constant expression node whose text is parsed into an amount and a currency by the
 * currency manager of the owning rules project. getMoneyAmount climbs parent links to the root
 * node, takes the project from the root entity's item, and parses the generated text once, caching
 * the result. getAmount and getCurrency both go through getMoneyAmount and rethrow its checked
 * repository errors as the runtime variant.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.objects.java.NdCurrencyManager;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

import java.text.ParseException;

class MoneyConstant extends PromTextContent
        implements NdPromSrlConstMoney {

    MoneyConstant(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    public double getAmount() {
        try {
            return getMoneyAmount().getValue();
        } catch (NdRomException X) {
            throw new NdRomRuntimeException(X);
        }
    }

    public int getCurrency() {
        String name = null;
        try {
            name = getMoneyAmount().getCurrency().getName();
        } catch (NdRomException X) {
            throw new NdRomRuntimeException(X);
        }

        // Currency names other than those listed map to -1. For example, "GBP" gives 3 and
        // "generic" gives 1.
        int ret = -1;
        if ("USD".equals(name)) ret = 2;
        else if ("GBP".equals(name)) ret = 3;
        else if ("JPY".equals(name)) ret = 4;
        else if ("EUR".equals(name)) ret = 5;
        else if ("generic".equals(name)) ret = 1;

        return ret;
    }

    private NdMoneyAmount moneyAmount;

    public NdMoneyAmount getMoneyAmount() throws NdRomException {
        if (moneyAmount == null) {
            // Walks up until getParent returns null, so x ends as the root of the node tree.
            NdPromEntityNode x = this;
            NdPromEntityNode y;
            while ((y = x.getParent()) != null)
                x = y;

            NdPromItem item = null;
            if (x instanceof NdPromEntity) {
                item = ((NdPromEntity) x).getItem();
            }
            // The parse needs a project, so a root that is not an entity, or an entity with no
            // item, fails with an exception.
            if (item == null)
                throw new NdRomException();

            NdPromProject project = item.getProject();
            // The currency manager is obtained from a rules project's attributes; any other
            // project type fails with an exception.
            if ((project instanceof NdPromRulesProject)) {
                NdCurrencyManager currMan = NdDefProjectResource.getCurrencyManager(
                        ((NdPromRulesProject) project).getProjectAttributes());
                try {
                    moneyAmount = currMan.parse(generate());
                } catch (ParseException X) {
                    throw new NdRomException(X);
                }
            } else {
                throw new NdRomException();
            }
        }
        return moneyAmount;
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    public int getExpressionType() {
        return 12;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
