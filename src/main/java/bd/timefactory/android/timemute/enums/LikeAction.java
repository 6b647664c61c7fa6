/*
 * Each constant pairs a display label with an action run on an Activity. One action opens the
 * store page through an ACTION_VIEW intent; the other sends a plain-text share message with
 * ACTION_SEND. Declaration order links the two lookups, because getItem() lists the labels in the
 * same order that getItem(int) indexes.
 */
package bd.timefactory.android.timemute.enums;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import bd.timefactory.android.timemute.AppConfig;
import bd.timefactory.android.timemute.AppFrame;
import bd.timefactory.android.timemute.R;

import java.util.ArrayList;
import java.util.List;

public enum LikeAction {
	LEAVE_COMMENT(AppFrame.getStr(R.string.bottom_like_item_leave_comment)) {
		@Override
		public void doLikeAction(Activity activity) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(AppConfig.Config.PLAYSTORE_MARKET_URI));
			activity.startActivity(intent);
		}
	},
	SHARE_WITH(AppFrame.getStr(R.string.bottom_like_item_share_with)) {
		@Override
		public void doLikeAction(Activity activity) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, AppFrame.getStr(R.string.bottom_like_share_with_msg));
			sendIntent.setType("text/plain");
			activity.startActivity(sendIntent);
		}
	};

	/**
	 * Read from a string resource when the enum class is initialized.
	 */
	String tag = "";

	LikeAction(String tag) {
		this.tag = tag;
	}

	public static LikeAction getItem(int i) {
		// An index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
		return values()[i];
	}

	public static String[] getItem() {
		List<String> list = new ArrayList<String>();
		for (LikeAction likeAction : values()) {
			list.add(likeAction.tag);
		}
		return list.toArray(new String[list.size()]);
	}

	public abstract void doLikeAction(Activity activity);
}
