package cn.com.belterix.clover.model;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown by AndroidTreeView: its value, its children and the holder that makes
 * its row. The root (TreeNode.root()) has no row.
 */
public class TreeNode {

	private TreeNode parent;
	private final Object value;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private BaseNodeViewHolder<?> viewHolder;
	private boolean selected;
	private boolean expanded;

	public TreeNode(Object value) {
		this.value = value;
	}

	public static TreeNode root() {
		return new TreeNode(null);
	}

	public TreeNode addChild(TreeNode child) {
		child.parent = this;
		children.add(child);
		return this;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public Object getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public TreeNode setViewHolder(BaseNodeViewHolder<?> viewHolder) {
		this.viewHolder = viewHolder;
		if (viewHolder != null) {
			viewHolder.mNode = this;
		}
		return this;
	}

	public BaseNodeViewHolder<?> getViewHolder() {
		return viewHolder;
	}

	/**
	 * Makes the row of a node: its own view (createNodeView) above the container of its
	 * children's rows (getNodeItemsView), which has the tree's container style.
	 */
	public abstract static class BaseNodeViewHolder<E> {
		protected Context context;
		protected TreeNode mNode;
		protected int containerStyle;
		private View view;
		private ViewGroup nodeItems;

		public BaseNodeViewHolder(Context context) {
			this.context = context;
		}

		@SuppressWarnings("unchecked")
		public View getView() {
			if (view == null) {
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.VERTICAL);
				row.addView(createNodeView(mNode, (E) mNode.getValue()));
				Context itemsContext = containerStyle == 0 ? context
						: new ContextThemeWrapper(context, containerStyle);
				LinearLayout items = new LinearLayout(itemsContext, null, containerStyle);
				items.setOrientation(LinearLayout.VERTICAL);
				items.setVisibility(mNode.isExpanded() ? View.VISIBLE : View.GONE);
				row.addView(items);
				nodeItems = items;
				view = row;
			}
			return view;
		}

		public ViewGroup getNodeItemsView() {
			getView();
			return nodeItems;
		}

		public boolean isInitialized() {
			return view != null;
		}

		public void setContainerStyle(int style) {
			this.containerStyle = style;
		}

		public abstract View createNodeView(TreeNode node, E value);

		/**
		 * The node was opened (active) or closed; false when the row shows no such state.
		 */
		public abstract boolean toggle(boolean active);

		/**
		 * The tree's selection mode was turned on or off.
		 */
		public abstract void toggleSelectionMode(boolean editModeEnabled);

		/**
		 * A child's selection changed: the row's summary follows. Rows without one ignore it.
		 */
		public void updateTitle(boolean isChecked) {
		}
	}
}
