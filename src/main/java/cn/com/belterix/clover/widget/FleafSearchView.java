/*
 * A compound search box built from one layout holding a text field, a clear button and a search
 * button that can be turned into a cancel button. Typing goes through mTextWatcher to
 * onTextChanged, which updates button visibility and forwards changed text to OnQueryTextListener.
 * Tapping search, or pressing the keyboard's search action or Enter, submits non-empty text
 * through onQueryTextSubmit. After supportCancel is called with a non-null listener, the search
 * button shows the cancel text, stays visible, and its clicks go to that listener instead of
 * submitting. The soft keyboard is shown by posting a runnable and hidden directly, and isShowIme
 * records the last requested state.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class FleafSearchView extends LinearLayout {

    private OnQueryTextListener mOnQueryChangeListener;
    private View.OnClickListener cancelClickListener;
    private CharSequence mOldQueryText;
    /**
     * When true, cancelling keeps the typed text; when false, cancelling clears the field first.
     */
    private boolean fromKTSL = false;
    private EditText mQueryTextView;
    private View mClearButton;
    private TextView mSearchButton;

    public FleafSearchView(Context context) {
        this(context, null);
    }
    
    /**
     * The layout is inflated with this view as its attached parent, so findViewById can locate the
     * children at once; all three views share one click listener that dispatches by view identity.
     */
    public FleafSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_view, this, true);

        mSearchButton = (TextView) findViewById(R.id.search_button);
        mClearButton = findViewById(R.id.search_clear_button);
        mSearchButton.setOnClickListener(mOnClickListener);
        mClearButton.setOnClickListener(mOnClickListener);
        mQueryTextView = (EditText) findViewById(R.id.search_src_text);
        mQueryTextView.setOnClickListener(mOnClickListener);
        mQueryTextView.addTextChangedListener(mTextWatcher);
        mQueryTextView.setOnEditorActionListener(mEditorActionListener);
    }
    
    /**
     * A null listener is ignored and leaves the current mode unchanged; otherwise the search
     * button becomes a permanently visible cancel button.
     */
    public void supportCancel(View.OnClickListener cancelClickListener) {
        if(cancelClickListener != null) {
            this.cancelClickListener = cancelClickListener;
            mSearchButton.setText(R.string.cancel);
            mSearchButton.setVisibility(View.VISIBLE);
        }
    }
    
    public void supportCancel(View.OnClickListener cancelClickListener, boolean fromKTSL) {
        if(cancelClickListener != null) {
            this.fromKTSL = fromKTSL;
            this.cancelClickListener = cancelClickListener;
            mSearchButton.setText(R.string.cancel);
            mSearchButton.setVisibility(View.VISIBLE);
        }
    }

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);
        boolean onQueryTextSubmit(String query);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    public void setHintText(int resid) {
        mQueryTextView.setHint(resid);
    }
    
    public void setHintText(String hint) {
        mQueryTextView.setHint(hint);
    }

    /**
     * Moves the cursor to the end of the new text; a null argument throws at length().
     */
    public void setText(String searchName){
        mQueryTextView.setText(searchName);
        mQueryTextView.setSelection(searchName.length());
    }
    /**
     * toggleSoftInput flips the keyboard's current state, so it opens the keyboard only if it is
     * hidden at that moment.
     */
    public void getEditFocus(){
        mQueryTextView.requestFocus();
        //获取焦点后弹出键盘
        InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void clearSearchText(){
        mQueryTextView.setText("");
    }

    public String getSearchText(){
        return mQueryTextView.getText().toString();
    }

    /**
     * Last keyboard state requested through setImeVisibility; onTextClicked reads it so it does
     * not post another show request.
     */
    private boolean isShowIme;

    /**
     * Both buttons are visible only when the field has text and focus lies within this view. In
     * cancel mode the search button's visibility is left alone so the cancel button stays shown.
     */
    private void updateSearchButton(boolean hasText) {
        int searchVisibility;
        int visibility;
        if (hasText && hasFocus()) {
            visibility = VISIBLE;
        } else {
            visibility = GONE;
        }
        searchVisibility = visibility;
        if(cancelClickListener == null) {
            mSearchButton.setVisibility(searchVisibility);
        }
        mClearButton.setVisibility(visibility);
    }

    private void onTextClicked() {
        if(!isShowIme) {
            setImeVisibility(true);
        }
    }

    /**
     * The keyboard is hidden and the buttons reset before the listener runs. In the clearing
     * branch, setText("") also fires the text watcher, which reports an empty query to
     * onQueryTextChange if the old text was not empty.
     */
    private void onCancelClicked() {
        if(fromKTSL) {
            setImeVisibility(false);
            updateSearchButton(false);
            cancelClickListener.onClick(mSearchButton);
        }else {
            setImeVisibility(false);
            mQueryTextView.setText("");
            updateSearchButton(false);
            cancelClickListener.onClick(mSearchButton);
        }
    }

    /**
     * The keyboard is hidden even when the text is empty; only non-empty text reaches
     * onQueryTextSubmit.
     */
    private void onSearchClicked() {
    	setImeVisibility(false);
        String query = mQueryTextView.getText().toString();
        if(mOnQueryChangeListener != null && !TextUtils.isEmpty(query)) {
            mOnQueryChangeListener.onQueryTextSubmit(query);
        }
    }

    private void onClearClicked() {
        mQueryTextView.setText("");
    }

    /**
     * Only onTextChanged is used; the other two callbacks do nothing.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			FleafSearchView.this.onTextChanged(s);
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
    
    /**
     * Button visibility is refreshed on every change, but the listener is told only when the text
     * differs from mOldQueryText; for example, replacing "ab" with "ab" refreshes the buttons
     * without a callback.
     */
    private void onTextChanged(CharSequence newText) {
        CharSequence text = mQueryTextView.getText();
        updateSearchButton(!TextUtils.isEmpty(text));
        if (mOnQueryChangeListener != null && !TextUtils.equals(newText, mOldQueryText)) {
            mOnQueryChangeListener.onQueryTextChange(newText.toString());
        }
        mOldQueryText = newText.toString();
    }
    
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSearchButton) {
            	if(cancelClickListener != null) {
                    onCancelClicked();
                }else {
                    onSearchClicked();
                }
            }else if (v == mClearButton) {
                onClearClicked();
            }else if (v == mQueryTextView) {
                onTextClicked();
            }
        }
    };
    
    /**
     * Handles the IME search action or an Enter key. For key events only ACTION_DOWN submits, so
     * one key press submits once, while the matching key-up is still reported as handled.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    onSearchClicked();
                }
                handled = true;
            }
            return handled;
        }
    };
    
    /**
     * Posted to this view's message queue and run later on the UI thread; setImeVisibility(false)
     * removes it if it is still pending.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mQueryTextView, 0);
            }
        }
    };
    
    /**
     * Hiding first removes any queued show runnable, so an earlier show request cannot reopen the
     * keyboard after it has been hidden.
     */
    private void setImeVisibility(final boolean visible) {
        isShowIme = visible;
        if (visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
