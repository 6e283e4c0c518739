/*
 * Base for flow items that carry a "name" and a "comment" child. Both are read from the node on
 * first use and cached, with PromTextContent.EMPTY marking "not loaded yet". Each setter writes
 * the node first, updates the cache and then fires a property change. Subclasses supply
 * allNames(), which orders the children when a name or comment is written. The full name joins the
 * parent's full name, this item's name and its index from the parent indexer.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.objects.flow.NdFlowElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromTextContent;

abstract class NamedFlowItem extends AbstractPromContentNode implements NdPromFlowFlowItemContent, NdPromFlowFlowItem {

	private NdPromTextContent nameContent, commentContent;

	NamedFlowItem(NdNamedContent node, FlowElementIndexer indexer) {
		super(node, indexer);
		resetContents();
	}

	/**
	 * Called by the constructor and by clone, so a copy never keeps the original's cached text
	 * objects.
	 */
	private void resetContents() {
		nameContent = PromTextContent.EMPTY;
		commentContent = PromTextContent.EMPTY;

	}

	public NdPromTextContent getNameContent() {
		// Whatever toTextContent returns, even null, replaces the EMPTY marker. The node is read
		// again only if that result is EMPTY.
		if (nameContent == PromTextContent.EMPTY) {
			nameContent = FlowUtils.toTextContent(node().getChildByName("name"));
		}
		return nameContent;
	}

	public NdPromTextContent getCommentContent() {
		if (commentContent == PromTextContent.EMPTY) {
			commentContent = FlowUtils.toTextContent(node().getChildByName("comment"));
		}
		return commentContent;
	}

	/**
	 * The incoming content is renamed to "name" before it is written into the node.
	 */
	public void setNameContent(NdPromTextContent newName) {
		NdPromTextContent newNameContent = FlowUtils.renameTextContent("name", newName);
		FlowUtils.updateNamedContent(node(), newNameContent, allNames(), 1);

		NdPromTextContent oldNameContent = nameContent;
		nameContent = newNameContent;

		firePropertyModified(this, this, null, null, oldNameContent, newNameContent);
	}

	public void setCommentContent(NdPromTextContent newComment) {
		NdPromTextContent newDescriptionContent = FlowUtils.renameTextContent("comment", newComment);
		FlowUtils.updateNamedContent(node(), newDescriptionContent, allNames(), 0);

		NdPromTextContent oldDescriptionContent = commentContent;
		commentContent = newDescriptionContent;

		firePropertyModified(this, this, null, null, oldDescriptionContent, newDescriptionContent);
	}

	public String getComment() {
		NdPromTextContent comment = getCommentContent();
		try {
			return comment != null ? comment.generate() : null;
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
	}

	/**
	 * Null content gives null, and a checked NdRomException from generation is rethrown unchecked
	 * as NdRomRuntimeException.
	 */
	public String getName() {
		NdPromTextContent name = getNameContent();
		try {
			return name != null ? name.generate() : null;
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
	}

	protected abstract String[][] allNames();

	public Object clone() {
		NamedFlowItem clone = (NamedFlowItem) super.clone();
		clone.resetContents();
		return clone;
	}

	/**
	 * Without a parent, the prefix is null and the index is 0.
	 */
	public StringBuffer getFullName() {
		FlowElementIndexer parent = (FlowElementIndexer) getParent();
		StringBuffer parentFullName = null;
		if (parent != null) {
			parentFullName = parent.getFullName();
		}
		return NdFlowElement.buildFullName(parentFullName, getName(), 
			parent != null ? parent.getFlowElementIndex(this) : 0);
	}


}
