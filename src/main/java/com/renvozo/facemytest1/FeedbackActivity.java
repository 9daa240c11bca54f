/*
 * Sends user feedback to a server as a form POST and keeps unsent text in SettingStore so it
 * survives a failure. The send button saves the trimmed text, shows a progress dialog and calls
 * send. send's worker thread hands the status and body to FeedbackResultCallback. init() uses the
 * same send path at startup, with FeedbackOkCallback. The listener runs on the worker thread,
 * which is why the screen's updates go through feedbackHandler.
 */
package com.renvozo.facemytest1;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.net.request.RequestListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Feedback screen: a text box and a send button. The text is kept in SettingStore until the server
 * answers "ok", so init() can send it again at the next start.
 */
public class FeedbackActivity extends AppBaseActivity implements View.OnClickListener {

	static final String FEEDBACK_URL = "http://expression.example/feedback.php";

	/**
	 * FeedbackResultCallback reports through this handler, which runs on the main thread.
	 */
	final Handler feedbackHandler = new FeedbackHandler(this);
	ProgressDialog progressDialog;
	/**
	 * Stops a second tap from starting another send while one is running.
	 */
	boolean isSending = false;
	private EditText contentText;

	/**
	 * Sends the feedback saved by an earlier failed send; FeedbackOkCallback clears it on "ok".
	 */
	public static void init() {
		String saved = SettingStore.getInstance().getFeedbackInfo();
		// Nothing is sent when no text was saved.
		if (!TextUtils.isEmpty(saved)) {
			send(saved, new FeedbackOkCallback());
		}
	}

	/**
	 * POSTs the text as form field "content" off the UI thread and hands the HTTP status and body to
	 * the listener; status -1 and a null body when no response came.
	 */
	static void send(final String content, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				// These stay -1 and null if a step throws before a response is read.
				int status = -1;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(FEEDBACK_URL).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					// The body is "content=" plus the URL-encoded UTF-8 text; for example, "a b"
					// becomes "content=a+b".
					out.write(("content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
					out.close();
					status = connection.getResponseCode();
					// For status 400 and above the body is on the error stream; a null stream is
					// read as empty.
					InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
					Scanner scanner = new Scanner(in == null ? new ByteArrayInputStream(new byte[0]) : in, "UTF-8");
					// The \A delimiter makes the whole stream one token, and an empty stream gives
					// "".
					body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
					connection.disconnect();
				} catch (IOException e) {
					status = -1;
					body = null;
				}
				// Called on this worker thread, after success and failure alike.
				listener.onResponse(status, body);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentText = (EditText) findViewById(R.id.et_feedback_content);
		findViewById(R.id.btn_feedback_send).setOnClickListener(this);
		findViewById(R.id.btn_feedback_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_back:
			finish();
			break;
		case R.id.btn_feedback_send:
			// The text is trimmed first, so text of only spaces counts as empty.
			String content = contentText.getText().toString().trim();
			if (isSending) {
				return;
			}
			if (content.length() == 0) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
			isSending = true;
			// Kept until the server answers "ok"; FeedbackHandler clears it on success.
			SettingStore.getInstance().setFeedbackInfo(content);
			// The dialog is not cancelable, so the user waits for the answer.
			progressDialog = ProgressDialog.show(this, null, "正在发送...", true, false);
			send(content, new FeedbackResultCallback(this));
			break;
		}
	}

	/**
	 * Called by FeedbackHandler after a successful send.
	 */
	void onSendSuccess() {
		contentText.setText("");
		finish();
	}
}
