/*
 * Single-choice list dialog. Tapping an item writes its text into target and then, if a listener
 * was given, passes a Group whose name is the dialog title and whose str is the tapped index as a
 * string.
 */
package com.albeza.bpaybox.custom.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.albeza.bpaybox.json.parse.Group;
import com.albeza.bpaybox.utils.IActionListener;

import java.util.List;

/**
 * 列表选择对话框：选中项写入 target，再回调 listener（Group：name=标题，str=选中位置）
 */
public class ListDialogView {

	public static void createListDialog(Context ctx, String title, TextView target, List<String> items) {
		// Without a listener only the TextView is updated.
		createListDialog(ctx, title, target, items, null);
	}

	public static void createListDialog(Context ctx, final String title, final TextView target, final List<String> items,
			final IActionListener listener) {
		new AlertDialog.Builder(ctx).setTitle(title)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						target.setText(items.get(which));
						if (listener != null) {
							Group group = new Group();
							group.setName(title);
							// The index is zero-based; tapping the third item sends "2".
							group.setStr(String.valueOf(which));
							listener.callBack(group);
						}
					}
				}).show();
	}
}
