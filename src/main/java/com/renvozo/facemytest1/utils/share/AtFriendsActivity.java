/*
 * Screen for choosing a friend to mention. The package-private fields are shared state that the
 * helper classes read and write through the activity reference each of them is given. onCreate
 * binds the views and hands text changes, item clicks, clearing and going back to separate
 * listener classes. It then starts CacheLoadRunnable on a new thread, and onResume starts another.
 * Results come back through AtFriendsHandler, which swaps the list adapter. onPause saves the
 * recent-name queue through AtContactsCache.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.renvozo.facemytest1.R;

import java.util.Timer;

public class AtFriendsActivity extends Activity {
	boolean isSearching;
	ListView friendsList;
	EditText searchEdit;
	AtContactsCache contactsCache;
	String uid;
	String token;
	String[] friendNames;
	RecentNameQueue recentQueue;
	ArrayAdapter friendsAdapter;
	private String userId;
	private final int maxRecent = 3;
	private ImageButton backButton;
	private Button cancelButton;
	String[] recentNames;
	String[] adapterData;
	String requestKey;
	String responseKey;
	Handler handler;
	/**
	 * The handler is built in the constructor, before onCreate, so the listeners and threads
	 * started in onCreate can already send it messages.
	 */
	public AtFriendsActivity() {
		this.isSearching = false;
		this.recentQueue = new RecentNameQueue();
		// Starts as one empty name, not an empty array.
		this.recentNames = new String[] { "" };
		this.handler = new AtFriendsHandler(this);
	}
	
	
	
	InputMethodManager inputManager;
	/**
	 * InputMethodShowTask runs at once, with 0 ms delay, on the Timer's own background thread
	 * rather than the UI thread.
	 */
	final void startTimer() {
		final Timer timer = new Timer();
		timer.schedule(new InputMethodShowTask(this), 0L);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_at_friends);
		searchEdit = (EditText)findViewById(R.id.edt_share_atfriends_search);
		cancelButton = (Button)findViewById(R.id.btn_share_atfriends_cancel);
		friendsList = (ListView)findViewById(R.id.lvw_share_atfriends_list);
		backButton = (ImageButton)findViewById(R.id.topbar_go_back);
		userId = getIntent().getStringExtra("userID");
		// An absent or empty "userID" extra falls back to the uid saved in WeiboAuthPrefs.
		if (userId == null || userId.equalsIgnoreCase("")) {
			userId = WeiboAuthPrefs.getUid(this.getApplicationContext());
		}
		contactsCache = new AtContactsCache(this, userId);
		// A single blank entry, so the list shows one empty row until names arrive;
		// AtFriendsHandler reuses this array whenever it has no names to show.
		adapterData = new String[1];
		adapterData[0] = "";
		friendsAdapter = new ArrayAdapter(this, R.layout.share_at_listview, adapterData);
		friendsList.setAdapter(friendsAdapter);
		friendsList.setOnItemClickListener(new AtFriendsItemClickListener(this));
		searchEdit.addTextChangedListener(new AtFriendsTextWatcher(this));
		cancelButton.setOnClickListener(new AtFriendsClearListener(this));
		backButton.setOnClickListener(new AtFriendsCancelListener(this));
		// Android calls onResume right after onCreate, so on first launch CacheLoadRunnable is
		// started twice.
		new Thread(new CacheLoadRunnable(this)).start();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			handled = super.onKeyDown(keyCode, keyEvent);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// Saved before super.onPause so the queue is stored each time the screen leaves the
		// foreground.
		this.contactsCache.saveQueue(this.recentQueue);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread(new CacheLoadRunnable(this)).start();
	}

}
