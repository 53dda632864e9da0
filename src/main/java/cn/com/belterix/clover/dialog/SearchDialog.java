/*
 * Builds a full-window dialog with a search field over a list. Every text change rebuilds the
 * matches from getSources, keeping two lists in step: the ContactItem results and their names in
 * the adapter, so a clicked row's position picks the same person in results. Subclasses supply
 * getSources, which is asked again on each keystroke.
 */
package cn.com.belterix.clover.dialog;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.ContactItem;

/**
 * Searches the people given by getSources by name or pinyin as the user types; a picked
 * person goes to the DialogItemClickListener, and the dialog closes when it says so. On closing
 * the handler gets message 0.
 */
public abstract class SearchDialog extends Dialog implements TextWatcher, AdapterView.OnItemClickListener {

	public interface DialogItemClickListener {
		/** Returns true when the dialog should close. */
		boolean onItemClickListener(AdapterView<?> parent, ContactItem item);
	}

	/**
	 * Kept in step with the adapter: index i here is row i in the list.
	 */
	private final List<ContactItem> results = new ArrayList<ContactItem>();
	private final ArrayAdapter<String> adapter;
	private DialogItemClickListener listener;

	public SearchDialog(Context context, final Handler handler) {
		// Theme_Light_NoTitleBar gives the dialog a light, title-less window.
		super(context, android.R.style.Theme_Light_NoTitleBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		EditText etKeyword = new EditText(context);
		etKeyword.setHint(R.string.search_hint);
		etKeyword.addTextChangedListener(this);
		root.addView(etKeyword, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		root.addView(listView);
		setContentView(root);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Sent on every close, whether after the listener's choice, the back key or any
				// other dismiss, always with what 0.
				handler.sendEmptyMessage(0);
			}
		});
	}

	/** The people to search among. */
	public abstract List<ContactItem> getSources();

	public void setOnItemClickListener(DialogItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The key is trimmed and lower-cased once and each field is lower-cased in contains, so
		// case is ignored; e.g. typing " ZS" searches for zs.
		String key = s.toString().trim().toLowerCase();
		// Both lists are cleared first, so an empty key or null sources leaves an empty list
		// instead of the old matches.
		results.clear();
		adapter.clear();
		List<ContactItem> sources = getSources();
		if (key.length() == 0 || sources == null) {
			return;
		}
		for (ContactItem item : sources) {
			// A person is added once even when several fields match, since the three tests are
			// joined with or and tested in order.
			if (contains(item.getName(), key) || contains(item.getNameQuanPin(), key) || contains(item.getNameFirstPinYin(), key)) {
				results.add(item);
				adapter.add(item.getName());
			}
		}
	}

	private static boolean contains(String text, String key) {
		// A null field never matches, so people lacking a pinyin form are still found by name.
		return text != null && text.toLowerCase().contains(key);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// results.get(position) is valid because rows and results were filled together; the dialog
		// stays open unless the listener returns true.
		if (listener != null && listener.onItemClickListener(parent, results.get(position))) {
			dismiss();
		}
	}
}
