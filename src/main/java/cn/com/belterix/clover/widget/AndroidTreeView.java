package cn.com.belterix.clover.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.com.belterix.clover.model.TreeNode;

/**
 * Shows a TreeNode tree in a scroll view: each node's row comes from its view holder, and a tap
 * on a row opens or closes its children, whose rows are made when first opened.
 */
public class AndroidTreeView {

	private final Context context;
	private final TreeNode root;
	private boolean animation = true;
	private int containerStyle;
	private boolean selectionModeEnabled;

	public AndroidTreeView(Context context, TreeNode root) {
		this.context = context;
		this.root = root;
	}

	/** Whether opening a node animates its children in. */
	public void setDefaultAnimation(boolean animation) {
		this.animation = animation;
	}

	/** The style of the containers that hold children rows (their indent). */
	public void setDefaultContainerStyle(int style) {
		containerStyle = style;
	}

	/** Turns the rows' check boxes on or off. */
	public void setSelectionModeEnabled(boolean enabled) {
		selectionModeEnabled = enabled;
		toggleSelection(root, enabled);
	}

	private void toggleSelection(TreeNode node, boolean enabled) {
		for (TreeNode child : node.getChildren()) {
			if (child.getViewHolder() != null && child.getViewHolder().isInitialized()) {
				child.getViewHolder().toggleSelectionMode(enabled);
			}
			toggleSelection(child, enabled);
		}
	}

	/** The tree's view: a scroll view around the rows of the root's children. */
	public View getView() {
		ScrollView scroll = new ScrollView(context);
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addChildren(rows, root);
		return scroll;
	}

	private void addChildren(ViewGroup container, TreeNode parent) {
		for (final TreeNode child : parent.getChildren()) {
			final TreeNode.BaseNodeViewHolder<?> holder = child.getViewHolder();
			holder.setContainerStyle(containerStyle);
			View row = holder.getView();
			holder.toggleSelectionMode(selectionModeEnabled);
			((ViewGroup) row).getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleNode(child);
				}
			});
			container.addView(row);
			if (child.isExpanded()) {
				addChildren(holder.getNodeItemsView(), child);
			}
		}
	}

	private void toggleNode(TreeNode node) {
		TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
		ViewGroup items = holder.getNodeItemsView();
		boolean open = !node.isExpanded();
		node.setExpanded(open);
		if (open && items.getChildCount() == 0) {
			addChildren(items, node);
		}
		if (animation && open) {
			items.setAlpha(0f);
			items.animate().alpha(1f).setDuration(200);
		}
		items.setVisibility(open ? View.VISIBLE : View.GONE);
		holder.toggle(open);
	}

	/** The values of the selected nodes of the given type, each taken once as filter allows. */
	@SuppressWarnings("unchecked")
	public <E> List<E> getSelectedValues(Class<E> type) {
		List<E> result = new ArrayList<E>();
		collectSelected(root, type, result);
		return result;
	}

	@SuppressWarnings("unchecked")
	private <E> void collectSelected(TreeNode node, Class<E> type, List<E> result) {
		for (TreeNode child : node.getChildren()) {
			if (child.isSelected() && type.isInstance(child.getValue()) && filter(result, (E) child.getValue())) {
				result.add((E) child.getValue());
			}
			collectSelected(child, type, result);
		}
	}

	/** Whether e joins the list of selected values; a subclass drops repeats. */
	protected <E> boolean filter(List<E> list, E e) {
		return true;
	}
}
