package bd.timefactory.android.timemute.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {

	public interface OnDialogHelperListener {
		void onClick(boolean positive, int index, String tag);
	}

	/**
	 * Shows the items as a simple choice list. Choosing one answers (true, its index, its text);
	 * backing out answers (false, -1, null).
	 * @param titleResId the title's string resource, 0 for no title
	 */
	public static void showSimpleChoiseDialog(Activity activity, int titleResId, final String[] items,
			final OnDialogHelperListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (titleResId != 0) {
			builder.setTitle(titleResId);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(true, which, items[which]);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClick(false, -1, null);
			}
		});
		builder.show();
	}
}
