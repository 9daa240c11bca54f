/*
 * Hosts the materials center. A recommend list (type 1) and a management list (type 2) share one
 * container, the top-bar operation button switches to management, and back switches back. List
 * refreshes are posted through the handler as CheckTaskRunnable, and network changes post
 * CheckDownloadingRunnable. While the activity is resumed, service broadcasts are passed on to the
 * current fragment. The task, receiver and listener classes read and write contentFragment,
 * updateTask, progressDialog and autoRefresh directly, so those fields are state shared with them.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.app.Dialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AlertDialogFragment;
import com.renvozo.facemytest1.app.AlertDialogFragmentListener;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.gif.GifFragmentHelper;
import com.renvozo.util.log.Logger;
import com.renvozo.widget.ToastUtils;

public class MaterialsThemeActivity extends AppBaseFragmentActivity implements
		View.OnClickListener,
		PurchaseListener,
		RefreshScheduler,
		AlertDialogFragmentListener {

	private TextView				titleView;

	MaterialsFragment				contentFragment;

	/**
	 * Passed only to the first fragment built, then reset to 0, so a later switch does not reuse
	 * it.
	 */
	private int						recommendId;

	ThemeUpdateTask					updateTask;
	Dialog							progressDialog;

	private MessageReceiver			messageReceiver		= null;
	private NetworkChangeReceiver	networkReceiver		= null;
	/**
	 * Every delayed runnable is posted here, so removeCallbacks on this handler can replace a
	 * pending run.
	 */
	Handler							handler				= new ThemeHandler(this);
	/**
	 * ThemeUpdateTask reads this in its constructor and shows the progress dialog only when it is
	 * true.
	 */
	boolean							autoRefresh			= true;
	/**
	 * 自动更新材料列表
	 */
	Runnable						checkTaskRunnable	= new CheckTaskRunnable(this);
	/**
	 * 检查正在下载的材料
	 */
	Runnable						checkDownloadingRunnable = new CheckDownloadingRunnable(this);

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_topbar_title);
		findViewById(R.id.imgBtn_topbar_go_back).setOnClickListener(this);
		findViewById(R.id.btn_topbar_operation).setOnClickListener(this);
		showFragment(1);
	}

	/**
	 * @param type
	 *            1：推荐列表，2：管理列表
	 */
	private void showFragment(int type)
	{
		if (type == 1) {
			findViewById(R.id.imgview_shed).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.imgview_shed).setVisibility(View.INVISIBLE);
		}
		// Null on the first call. Otherwise it is the fragment that the transaction below removes.
		contentFragment = (MaterialsFragment) getSupportFragmentManager().findFragmentById(R.id.layout_content);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		if (contentFragment != null) {
			// The slide animation is set only when the type changes. Showing type 1 slides left-in
			// and right-out, and type 2 uses the mirror pair.
			if (contentFragment.getMaterialType() != type) { //非同一状态下切换
				if (type == 1) { //滑入滑出 动画互换
					trans.setCustomAnimations(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out);
				} else {
					trans.setCustomAnimations(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
				}
			}
			trans.remove(contentFragment);
		}
		contentFragment = MaterialsFragment.newInstance(type, recommendId);
		recommendId = 0;
		trans.replace(R.id.layout_content, contentFragment).commit();
	}

	private void goBack() {
		// From the management list, back returns to the recommend list and restores its title and
		// button. In any other state it closes the activity.
		if (contentFragment != null && contentFragment.getMaterialType() == 2) {
			showFragment(1);
			titleView.setText(R.string.material_center);
			findViewById(R.id.btn_topbar_operation).setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	/**
	 * 自动更新 或手动刷新
	 * 
	 * @param delay
	 *            延迟时间
	 * @param isAuto
	 *            是否是自动更新
	 */
	@Override
	public void scheduleRefresh(long delay, boolean isAuto) {
		this.autoRefresh = isAuto;
		// Removing before posting keeps only the latest request. Example: a call with 5000
		// followed by one with 0 gives a single refresh at once.
		handler.removeCallbacks(checkTaskRunnable);
		handler.postDelayed(checkTaskRunnable, delay); // 延迟更新
	}

	/**
	 * 提示版本过低
	 */
	@Override
	public void onPurchaseComplete(MaterialInfo material) {
		ToastUtils.show(getString(R.string.material_toast_low_version));
	}

	@Override
	public void onOkClicked(AlertDialogFragment dialog) {
		Logger.d("gwtest", "onPositiveClick");
		// The dialog's data is used as the material to delete, and DeleteMaterialTask reloads the
		// list if the delete succeeds.
		MaterialInfo material = (MaterialInfo) dialog.getData();
		new DeleteMaterialTask(this).execute(material);
		dialog.dismiss();
	}

	@Override
	public void onCancelClicked(AlertDialogFragment dialog) {
		dialog.dismiss();
	}

	@Override
	public boolean needsStorage() {
		return true;
	}

	@Override
	public boolean shouldRegisterDialogReceiver() {
		return false;
	}

	@Override
	public void onSingleButtonClicked(AlertDialogFragment dialog) {
	}

	@Override
	public void onHomeKey() {

	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBtn_topbar_go_back:
				goBack();
				break;
			case R.id.btn_topbar_operation:
				titleView.setText(R.string.material_operation);
				findViewById(R.id.btn_topbar_operation).setVisibility(View.GONE);
				showFragment(2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materials_center);
		// Read before initViews, because showFragment hands it to the first fragment and then
		// clears it.
		recommendId = getIntent().getIntExtra("recommendId", 0);
		initViews();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver(this);
		}
		// The network receiver stays registered from onCreate to onDestroy, so checks are posted
		// even while the activity is paused.
		registerReceiver(networkReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		Logger.d("gwtest", "MaterialThemeActivity onDestroy");
		GifFragmentHelper.clear(getSupportFragmentManager());
		// The running update task and the list request are cancelled before teardown, so their
		// results never reach this destroyed activity.
		if (updateTask != null && !updateTask.isCancelled()) {
			updateTask.cancel(true);
		}
		MaterialsLoader.cancelListRequest(AppConfig.isTestConfigPresent(getResources()));
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered in onResume and unregistered here, so download broadcasts update the list
		// only while the activity is in the foreground.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.renvozo.facemytest1.MaterialsCenter.MessageFilter");
		if (messageReceiver == null) {
			messageReceiver = new MessageReceiver(this);
		}
		registerReceiver(messageReceiver, filter);
	}
}
