package cn.com.belterix.clover.dialog;

import android.content.Context;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;

/** The list dialog in which the classes a class file goes to are picked. */
public class classFileDialog extends FoxListViewDialog {

	public classFileDialog(Context context, ListDialogAdapter adapter) {
		super(context, R.string.classfile_select_class, adapter);
	}
}
