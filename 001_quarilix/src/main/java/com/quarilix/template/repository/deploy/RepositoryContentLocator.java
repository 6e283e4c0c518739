package com.quarilix.template.repository.deploy;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.PositionIndex;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdHashMap;

import java.util.Stack;

/**
 * Position index that also builds a tree of element ranges from nested setLineStart and setLineEnd
 * calls, so coordinates the base index cannot resolve fall back to the innermost range containing
 * them. Results of that fallback are cached per position.
 */
public class RepositoryContentLocator extends PositionIndex {

	/**
	 * Stores mapping between elements and associated content
	 */
	private final NdHashMap contentByElement = new NdHashMap();

	/**
	 * List of root tag nodes
	 */
	private final NdArrayList rootNodes;

	/**
	 * A stack of (non-completed) tag nodes used to keep track of the hierarchy
	 */
	private Stack nodeStack;

	/**
	 * Cache of elements that were found by coordinates in the node tree
	 * (because the base index had no element for them)
	 */
	private NdHashMap elementCache = new NdHashMap();

	/**
	 * Cache of content by coordinates
	 */
	private NdHashMap contentCache = new NdHashMap();

	/**
	 * Node class representing a single element with its text coordinates and
	 * a list of child nodes representing a hierarchical tree of elements.
	 */
	private final class ElementRangeNode {

		/**
		 * The parent node of this node
		 */
		private final ElementRangeNode parent;

		/**
		 * List of child nodes
		 */
		private NdArrayList children;

		/**
		 * The actual element represented by this node
		 */
		private final NdContentElement element;

		/**
		 * The range
		 */
		private final TextPosition position;

		/**
		 * Constructs a new ElementRangeNode
		 * 
		 * @param parent
		 *            the parent node
		 * @param element
		 *            the element
		 * @param position
		 *            the text coordinates of the element
		 */
		ElementRangeNode(final ElementRangeNode parent,
				final NdContentElement element, final TextPosition position) {
			super();
			this.parent = parent;
			this.element = element;
			this.position = position;
		}

		/**
		 * Constructs a new ElementRangeNode with no parent (a root node)
		 * 
		 * @param element
		 *            the element
		 * @param position
		 *            the text coordinates of the element
		 */
		ElementRangeNode(final NdContentElement element,
				final TextPosition position) {
			this(null, element, position);
		}

		/**
		 * Returns the content of the element represented by this node or, if
		 * no content exists for this element, traverses up the hierarchy and
		 * tries again, until either an element with content is found or the
		 * top of the hierarchy is reached.
		 * 
		 * @return the content of this element or an inherited element
		 */
		protected NdPromEntityContent getContent() {
			NdPromEntityContent result = getElementContent(this.element);
			// Recursion stops at the first ancestor with content or at a root, whose parent is
			// null.
			if ((result == null) && (this.parent != null))
				result = this.parent.getContent();
			return result;
		}

		/**
		 * Adds a child node
		 * 
		 * @param node
		 *            the child to add
		 */
		public void addChild(final ElementRangeNode node) {
			if (this.children == null)
				this.children = new NdArrayList();
			this.children.addElement(node);
		}

		/**
		 * Returns the first descendant whose range contains the specified
		 * coordinates, or this node if no child does, or null if this node's
		 * range does not contain them.
		 * 
		 * @param target
		 *            the requested coordinates
		 * @return the innermost node containing the coordinates
		 */
		private ElementRangeNode findNode(final TextPosition target) {
			ElementRangeNode result = null;
			// Children are searched in the order they were added, and the first one containing the
			// target wins. If ranges overlap, the earliest sibling is chosen.
			if (this.position.contains(target)) {
				if (this.children != null) {
					for (int index = 0; index < this.children.size(); index++) {
						result = ((ElementRangeNode) this.children
								.elementAt(index)).findNode(target);
						if (result != null)
							break;
					}
				}
				if (result == null)
					result = this;
			}
			return result;
		}

		/**
		 * Returns the content element represented by the descendant with the
		 * requested coordinates.
		 * 
		 * @param target
		 *            the coordinates requested
		 * @return the content element
		 */
		public NdContentElement findElement(final TextPosition target) {
			final ElementRangeNode node = findNode(target);
			final NdContentElement result;
			if (node != null) {
				result = node.element;
			} else {
				result = null;
			}
			return result;
		}

		/**
		 * Returns the instantiation content for the descendant (or this node)
		 * with the coordinates specified.
		 * 
		 * @param target
		 *            the requested coordinates
		 * @return the associated instantiation content
		 */
		public NdPromEntityContent findContent(final TextPosition target) {
			final ElementRangeNode node = findNode(target);
			final NdPromEntityContent result;
			if (node != null) {
				result = node.getContent();
			} else {
				result = null;
			}
			return result;
		}
	}

	/**
	 * Constructs a new content locator
	 */
	RepositoryContentLocator() {
		super();
		this.rootNodes = new NdArrayList();
		this.nodeStack = new Stack();
	}

	/**
	 * Returns the element at the specified coordinates (within the generated
	 * result)
	 * 
	 * @param startOffset
	 *            the first coordinate
	 * @param endOffset
	 *            the second coordinate
	 * @return the content element at the specified position
	 */
	public NdContentElement findElementAt(final int startOffset,
			final int endOffset) {
		NdContentElement result = null;
		// With no root nodes the method returns null without consulting the base index either.
		if (rootNodes.size() > 0) {
			final TextPosition position = new TextPosition(startOffset,
					endOffset);
			// The base index is tried first. Only fallback results from the tree are cached. A
			// miss is never stored, so it repeats the tree walk on every call.
			result = super.findElementByPosition(position);
			if (result == null) {
				result = (NdContentElement) this.elementCache.get(position);
				if (result == null) {
					for (int index = 0; index < this.rootNodes.size(); index++) {
						result = ((ElementRangeNode) this.rootNodes
								.elementAt(index)).findElement(position);
						if (result != null) {
							this.elementCache.put(position, result);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the instantiation content for the content element at the
	 * specified coordinates
	 * 
	 * @param startOffset
	 *            the first coordinate
	 * @param endOffset
	 *            the second coordinate
	 * @return the instantiation content for the element at the specified
	 *         position
	 */
	public NdPromEntityContent findContentAt(final int startOffset,
			final int endOffset) {
		NdPromEntityContent result = null;
		if (rootNodes.size() > 0) {
			final TextPosition position = new TextPosition(startOffset,
					endOffset);
			NdContentElement element = super.findElementByPosition(position);
			// Walks up the element's own parents and takes the first one with content. The tree
			// fallback runs only when no ancestor has any content.
			while (element != null) {
				result = (NdPromEntityContent) this.contentByElement
						.get(element);
				if (result != null)
					break;
				element = element.getParent();
			}
			if (result == null) {
				result = (NdPromEntityContent) this.contentCache.get(position);
				if (result == null) {
					for (int index = 0; index < this.rootNodes.size(); index++) {
						result = ((ElementRangeNode) this.rootNodes
								.elementAt(index)).findContent(position);
						if (result != null) {
							// Cached entries are never evicted here. A later putElementContent
							// does not change what is already cached for a position.
							this.contentCache.put(position, result);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the instantiation associated with the specified element (or null
	 * if none exists)
	 * 
	 * @param element
	 *            the element to retrieve the instantiation for
	 * @return the content associated with the element
	 */
	public NdPromEntityContent getElementContent(final NdContentElement element) {
		return (NdPromEntityContent) this.contentByElement.get(element);
	}

	/**
	 * Associates the specified element with the specified content
	 * 
	 * @param content
	 *            the content to associate
	 * @param element
	 *            the element
	 */
	public void putElementContent(final NdPromEntityContent content,
			final NdContentElement element) {
		// A second put for the same element replaces the earlier content.
		this.contentByElement.put(element, content);
	}

	protected void setSourceName(String sourceName) {
		super.setSourceName(sourceName);
	}

	protected void setTextStart(NdContentElement element, int offset) {
		super.setTextStart(element, offset);
	}

	protected void setTextEnd(NdContentElement element, int offset) {
		super.setTextEnd(element, offset);
	}

	/**
	 * Records the element and adds a node for it to the node tree, below the
	 * node that is currently open (or as a root node)
	 * 
	 * @param element
	 *            the element
	 * @param offset
	 *            the offset
	 */
	protected void setLineStart(NdContentElement element, int offset) {
		// The base class records the element before getPosition reads it below.
		super.setLineStart(element, offset);

		final ElementRangeNode node;
		// An empty stack means no element is open, so this one becomes a root.
		if (this.nodeStack.isEmpty()) {
			node = new ElementRangeNode(element, this.getPosition(element));
			this.rootNodes.addElement(node);
		} else {
			final ElementRangeNode parentNode = (ElementRangeNode) this.nodeStack
					.peek();
			node = new ElementRangeNode(parentNode, element,
					this.getPosition(element));
			parentNode.addChild(node);
		}
		// The node stays open, receiving children, until the matching setLineEnd pops it. Starts
		// and ends must nest properly.
		this.nodeStack.push(node);

	}

	protected void setLineEnd(NdContentElement element, int offset) {
		super.setLineEnd(element, offset);
		// Pops whatever is on top without comparing elements. An end with no open start makes
		// java.util.Stack throw EmptyStackException.
		this.nodeStack.pop();
	}

}
