/*
 * Property list of a named object that, beyond the base list behaviour, announces each insert and
 * removal as an object event tagged "properties" against the ruleset containing the owning named
 * object.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;

import java.util.Vector;

class NamedObjectPropertiesContent extends NdPromSrlPropertiesContentImpl {

    NamedObjectPropertiesContent(NdNamedContent content,
		NdPromSrlNamedObjectContentImpl contentMember) {
	super(content, contentMember);
    }

    @Override
    protected Vector getSrlPropertyContentVector() {
	return SrlNodeFactory.createProperties(node(), getParent());
    }

    @Override
    public void insertSrlPropertyContentAt( NdPromSrlPropertyRawContent
			    property, int index) {
	super.insertSrlPropertyContentAt(property, index);
	fireObjectAdded(this, this,
	    ((NdPromSrlNamedObjectContentImpl)getParent()).getContainingSrlRulesetContent(),
	    "properties", index);
    }

    public void removeSrlPropertyContent(
    		NdPromSrlPropertyRawContent property) {
	// The index is read before the base removal, because once the property is gone indexOf can no
	// longer find its position for the event.
	int index = indexOf(property);
	super.removeSrlPropertyContent(property);
	fireObjectRemoved(this, this,
	    ((NdPromSrlNamedObjectContentImpl)getParent()).getContainingSrlRulesetContent(),
	    "properties", index);
    }
}
