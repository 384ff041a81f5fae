/*
 * Submits a comment from the App screen when the keyboard's send action fires. It rejects empty
 * text, hides the keyboard, then posts the comment on a background thread and reports the outcome
 * to messageHandler as message 3, 4 or 5.
 */
package app.download;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.helpers.AppUtils;
import app.helpers.HttpClient;

import com.zendeno.yougais.App;

public class CommentEditorListener implements TextView.OnEditorActionListener {
	public final App app;

	public CommentEditorListener(App app) {
		this.app = app;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 4: the keyboard's send action
		if (actionId == 4) {
			// The text is kept in app.pendingComment so the background thread can still read it
			// after this method returns.
			app.pendingComment = new StringBuilder()
					.append(app.commentInput.getText()).toString();
			// Empty text shows a toast and returns true, which consumes the action without sending
			// a request.
			if (app.pendingComment.length() < 1) {
				Toast.makeText(app, "请填写评论内容！",
						1).show();
				return true;
			}
			Activity act = app;
			// peekDecorView can return null before the window has a decor view, so the keyboard is
			// hidden only when that view exists.
			View decorView = act.getWindow().peekDecorView();
			if (decorView != null) {
				InputMethodManager inputmanger = (InputMethodManager) act
						.getSystemService("input_method");
				inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
			}

			Thread thread = new Thread() {
				@Override
				public void run() {
					StringBuilder sb = new StringBuilder();
					sb.append("o=k3&i=")
							.append(0)
							.append("&b=")
							.append((String) null)
							.append("&id=");
					sb.append(App.appinfo.get("id")).append("&m=");
					String msg = HttpClient.request("http://appserver.example:888/20/pl.aspx",
							sb.append(AppState.deviceModel)
									.append("&t="
									).append(Uri.encode(app.pendingComment)).toString(),
							"utf-8");
					// A reply starting with <ys> posts message 3. A reply starting with <no> posts
					// message 4 carrying the text of the no tag. A null or any other reply posts
					// message 5.
					if (msg != null && (msg.startsWith("<ys>") || msg.startsWith("<no>"))) {
						if (msg.startsWith("<ys>")) {
							app.messageHandler.sendEmptyMessage(3);
						} else {
							Message message = new Message();
							message.what = 4;
							message.obj = AppUtils.extractTag(msg, "no");
							app.messageHandler.sendMessage(message);
						}
					} else app.messageHandler.sendEmptyMessage(5);
				}
			};
			thread.start();
			return true;
		}
		// Any other action returns false, so the TextView handles it as usual.
		return false;
	}
}
