/*
 * Builds in code a column of title, a hidden progress bar, the list and a cancel/OK row, around a
 * ListDialogAdapter given by the caller. show() decides from the adapter whether the buttons
 * appear. showLoadingView swaps the list for the spinner, and flush swaps back and refreshes the
 * rows. Display changes go to an optional OnDialogDisplayListener through the show and dismiss
 * listeners set in the constructor and the hide override. Each button dismisses the dialog before
 * running its own listener.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.adapter.ListDialogAdapter;

/**
 * A titled dialog with a list of items to pick, a loading state while the items are fetched,
 * and, for lists where several items are picked, positive and negative buttons.
 */
public class FoxListViewDialog extends Dialog {

	/** Told when the dialog shows and hides. */
	public interface OnDialogDisplayListener {
		void onDialogShow();

		void onDialogHide();
	}

	/**
	 * Protected so subclasses can fill or read the items; the same adapter backs the list for the
	 * dialog's whole life.
	 */
	protected final ListDialogAdapter adapter;
	private final ListView listView;
	private final ProgressBar progress;
	private final LinearLayout buttons;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private OnDialogDisplayListener displayListener;

	public FoxListViewDialog(Context context, int titleResId, ListDialogAdapter adapter) {
		super(context);
		this.adapter = adapter;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float dp = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * dp);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) (280 * dp));

		TextView title = new TextView(context);
		title.setText(titleResId);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setPadding(pad, pad, pad, pad / 2);
		root.addView(title);

		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		// Hidden at first, so the list shows until showLoadingView is called.
		root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		listView.setAdapter(adapter);
		// Height 0 with weight 1 gives the list the space left after title, spinner and buttons,
		// so a long list scrolls instead of pushing the buttons off.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		buttons = new LinearLayout(context);
		Button negative = new Button(context);
		negative.setText(android.R.string.cancel);
		Button positive = new Button(context);
		positive.setText(android.R.string.ok);
		buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first also fires the dismiss listener below, so onDialogHide reaches
				// the display listener before the button's listener runs.
				dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(FoxListViewDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(FoxListViewDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		setContentView(root);

		// Installed here, so a caller that calls setOnShowListener or setOnDismissListener itself
		// replaces these and the display listener stops hearing about that event.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (displayListener != null) {
					displayListener.onDialogShow();
				}
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (displayListener != null) {
					displayListener.onDialogHide();
				}
			}
		});
	}

	@Override
	public void show() {
		// Plain show() shows the buttons only when the adapter reports multiple choice; otherwise
		// the row is left out.
		show(adapter.isMultiple());
	}

	/** Shows the dialog, with or without its buttons. */
	public void show(boolean showButtons) {
		// GONE removes the button row from the layout, so the list gets its height too.
		buttons.setVisibility(showButtons ? View.VISIBLE : View.GONE);
		super.show();
	}

	@Override
	public void hide() {
		// A hidden dialog reports itself hidden like a dismissed one.
		super.hide();
		if (displayListener != null) {
			displayListener.onDialogHide();
		}
	}

	/** Shows the loading state until the next flush. */
	public void showLoadingView() {
		// Both views swap, so the spinner stands alone in the list's place; nothing here ends it
		// but flush.
		progress.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/** Shows the items again after they changed. */
	public void flush() {
		progress.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Refreshes the rows after the list is visible again, so items filled in while loading
		// appear.
		adapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Refreshes the rows without touching the loading state, for changes while the list is
		// already shown.
		adapter.notifyDataSetChanged();
	}

	public FoxListViewDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The listener gets positions in the adapter given at construction.
		listView.setOnItemClickListener(listener);
		return this;
	}

	public FoxListViewDialog setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
		return this;
	}

	public FoxListViewDialog setOnNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
		return this;
	}

	public FoxListViewDialog setOnDialogDisplayListener(OnDialogDisplayListener listener) {
		displayListener = listener;
		return this;
	}
}
