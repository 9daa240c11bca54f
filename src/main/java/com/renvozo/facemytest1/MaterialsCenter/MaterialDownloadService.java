/*
 * Downloads materials in a service. onStartCommand either resumes every pending material or queues
 * or cancels a single one, and each queued id runs downloadMaterial on a thread pool. The command
 * thread and the pool workers share downloadIds, so every access to it is synchronized on that
 * map. A key in the map means the material is queued or downloading. Status changes reach
 * MaterialsThemeActivity as broadcasts on the MessageFilter action, and the service stops itself
 * whenever a command leaves downloadIds empty.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.ZipExtractor;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.library.net.HttpFactory;
import com.renvozo.library.net.core.ResultMessage;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.Logger;
import com.renvozo.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MaterialDownloadService extends Service {

	static final String	TAG	= MaterialDownloadService.class.getSimpleName();

	/**
	 * 记录相应材料的下载状态
	 * 
	 * key ：素材id， value：下载任务id
	 */
	SparseIntArray					downloadIds;
	private ExecutorService			executor;

	/**
	 * Created together with the service instance, so it posts to the main looper. This lets pool
	 * workers show toasts there.
	 */
	Handler							handler			= new Handler();
	/**
	 * 下载失败时投递到主线程执行
	 */
	Runnable						errorToastRunnable	= new DownloadErrorRunnable(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, " ----> onCreate() in thread id: " + Thread.currentThread().getId());
		downloadIds = new SparseIntArray();
		// The pool has one thread more than the processor count, e.g. five on a four-core device.
		executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, " ----> onDestroy()");
		executor.shutdown();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, " ----> onStartCommand():" + intent);
		if (intent != null) {

			if (intent.getBooleanExtra("isCheckTasks", false)) {
				// 检查是否有需要重新开始下载的素材

				/**
				 * 需要在提交之前检查网络。
				 */
				//待下载的素材列表
				ArrayList pendingMaterials = MaterialsThemeDao.getPendingMaterials();
				// The wifi state is read once per command and applies to every pending material.
				if (pendingMaterials != null && pendingMaterials.size() > 0) {
					boolean isWifi = false;
					ConnectivityManager cm = (ConnectivityManager) getSystemService(
							Context.CONNECTIVITY_SERVICE);
					if (cm != null) {
						NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (wifiNetworkInfo != null) {
							Logger.d("gwtest", "wifi.isConnected():" + wifiNetworkInfo.isConnected());
							isWifi = wifiNetworkInfo.isConnected();
						}
					}

					int downloadCount = 0, deleteCount = 0;
					for (Object object : pendingMaterials) {
						MaterialInfo materialInfo = (MaterialInfo) object;
						// get with default -1 returns -1 only for a missing key. Queued entries
						// start at 0, so a material already tracked is skipped. Example: three
						// pending on wifi with one already tracked gives downloadCount 2.
						synchronized (downloadIds) {
							//只提交尚未在下载数组中的材料
							if (downloadIds.get(materialInfo.getMaterialId(), -1) < 0) {
								if (isWifi) {
									Logger.d(TAG, materialInfo + ":add to download thread");
									// Without wifi, nothing is queued: the material's status is
									// set to -1 and counted in deleteCount.
									downloadIds.append(materialInfo.getMaterialId(), 0);
									MaterialsThemeDao.updateStatus(materialInfo, 32);
									executor.execute(new DownloadTaskRunnable(this, materialInfo.getMaterialId()));
									downloadCount++;
								} else {
									// 非wifi环境，不下载
									MaterialsThemeDao.updateStatus(materialInfo, -1);
									deleteCount++;
								}
							} else {
								Logger.d(TAG, materialInfo.getMaterialId() + ":alway in download thread");
							}
						}

					}

					// The list broadcast goes out when any status changed. The resume toast
					// appears only when at least one download was queued.
					if (downloadCount > 0 || deleteCount > 0) {
						if (downloadCount > 0) {
							ToastUtils.show(getResources().getString(R.string.material_toast_download_resume));
						}
						broadcastUpdateAll();
					}
				}

			} else {
				/**
				 * 单个素材下载/取消下载
				 */
				boolean isCancel = intent.getBooleanExtra("isCancel", false);
				int materialId = intent.getIntExtra("materialId", -1);
				// A missing extra yields -1, so ids of 0 or less do nothing.
				if (materialId > 0) {
					MaterialInfo materialInfo = MaterialsThemeDao.findById(materialId);
					if (materialInfo != null) {
						if (isCancel) {
							//取消素材的下载
							Logger.d(TAG, materialId + ":need to cancel :");
							synchronized (downloadIds) {
								// Without a default, get returns 0 for a missing key. Only a
								// positive recorded download id is handed to CancelTaskThread;
								// otherwise the entry is removed here.
								int downloadId = downloadIds.get(materialId);
								Logger.d(TAG, materialId + ":downloadId :" + downloadId);
								if (downloadId > 0) {
									new CancelTaskThread(this, downloadId).start();
								} else {
									downloadIds.delete(materialId);
								}
							}
							// Status 64 is written and broadcast whether or not a download was
							// actually running.
							MaterialsThemeDao.updateStatus(materialInfo, 64);
							broadcastUpdateAll();
						} else {
							//提交下载任务
							synchronized (downloadIds) {
								//只有当材料未在下载数组中时，才提交下载
								if (downloadIds.get(materialId, -1) < 0) {
									Logger.d(TAG, materialId + ":add to download thread");
									// The 0 entry claims the slot before the worker starts, so a
									// repeated start for the same id is rejected until the worker
									// removes it.
									downloadIds.append(materialId, 0);
									MaterialsThemeDao.updateStatus(materialInfo, 32);
									broadcastUpdateAll();
									executor.execute(new DownloadTaskRunnable(this, materialId));
								} else {
									Logger.d(TAG, materialId + ":alway in download thread");
								}

							}
						}
					}
				}
			}
		}

		// Runs after every command, including one with a null intent. START_NOT_STICKY keeps the
		// system from recreating the service after it is killed.
		synchronized (downloadIds) {
			if (downloadIds.size() <= 0) {
				Logger.d(TAG, "stop service");
				stopSelf();
			}
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * broadcast message to materials theme activity: update the progress of one item only.
	 */
	final void broadcastMaterial(MaterialInfo material) {
		// Unlike broadcastUpdateAll, this carries one material, so the receiver refreshes only
		// that item's progress.
		Intent intent = new Intent("com.renvozo.facemytest1.MaterialsCenter.MessageFilter");
		intent.putExtra("material", material);
		sendBroadcast(intent);
	}

	/**
	 * broadcast message to update themes list
	 */
	final void broadcastUpdateAll() {
		Intent intent = new Intent("com.renvozo.facemytest1.MaterialsCenter.MessageFilter");
		intent.putExtra("updateAll", true);
		sendBroadcast(intent);
	}

	/**
	 * 下载一个素材
	 */
	final boolean downloadMaterial(int materialId, MaterialUpdateListener listener) {
		// Returns true once the download call has been made, whatever its outcome. It returns
		// false for an id of 0 or less, a missing, tampered or already downloaded material, an
		// empty file name, or a directory that cannot be created.
		boolean result = false;

		if (materialId > 0) {
			MaterialInfo materialInfo = MaterialsThemeDao.findById(materialId);
			if (materialInfo != null && !materialInfo.isTampered()) {
				//材料没被篡改的情况下
				if (materialInfo.isDownloaded()) {
					Logger.d(TAG, materialId + ":material is downloaded");
				} else {
					String fileName = FileUtils.getFileNameWithQuery(materialInfo.getChecksum());
					Logger.d(TAG, materialId + ":fileName: " + fileName);
					if (!TextUtils.isEmpty(fileName)) {
						String filePath = AppConfig.materialDir;
						Logger.d(TAG, materialId + ":filePath: " + filePath);
						if (FileUtils.mkdirsIfAbsent(filePath)) {
							File file = new File(filePath, fileName);
							// The call blocks this pool worker until the transfer ends, and
							// ServiceDownloadCallback is built for this material to receive its
							// callbacks.
							ResultMessage downloadResult = HttpFactory.getHttpGetUtil().syncDownloadFile(BaseApplication.getApplication(),
									materialInfo.getChecksum(), file.getAbsolutePath(),
									new ServiceDownloadCallback(this, materialId, materialInfo, listener));
							//判断是否已经删除任务
							int downloadId = -1;
							// The result is handled only if a positive download id is still stored
							// after the transfer. An entry removed by a cancel, or one still at 0,
							// leads to the task-deleted log instead.
							synchronized (downloadIds) {
								downloadId = downloadIds.get(materialId, -1);
							}

							if (downloadId > 0) {
								synchronized (downloadIds) {
									// Removing the key lets a later start command queue this
									// material again.
									downloadIds.delete(materialId);
								}
								materialInfo = MaterialsThemeDao.findById(materialId);//需重新获取
								Logger.d(TAG, materialId + ":result.getResult():" + downloadResult.getResult());
								// A result of 0 is the only case that looks for the downloaded
								// file.
								if (downloadResult.getResult() == 0) {
									//文件下载成功
									if (file.exists()) {
										boolean unzipFile = ZipExtractor.unzipToCache(true, file.getAbsolutePath());
										// A successful unzip sets status 16. If unzipping fails,
										// the material record is deleted instead.
										if (unzipFile) {
											MaterialsThemeDao.updateStatus(materialInfo, 16);

										} else {
											//zip包解析失败
											MaterialsThemeDao.deleteMaterial(materialInfo);
											// Removing the pending post first keeps at most one
											// error toast queued when several workers fail
											// together.
											handler.removeCallbacks(errorToastRunnable);
											handler.post(errorToastRunnable);
										}

									} else {
										MaterialsThemeDao.updateStatus(materialInfo, 64);
										handler.removeCallbacks(errorToastRunnable);
										handler.post(errorToastRunnable);
									}
									//下载统计
									if (materialInfo.getMaterialId() > 0) {
										String statisticsUrl = "http://content.example/statistics.php?id="
												+ materialInfo.getMaterialId() + "&os=android&count=1";
										HttpFactory.getHttpGetUtil().syncGetString(BaseApplication.getApplication(), statisticsUrl,
												null);
									}
								} else {
									// Any other result sets status -1 without a toast.
									MaterialsThemeDao.updateStatus(materialInfo, -1);
								}
								broadcastUpdateAll();
							} else {
								Logger.d(TAG, materialId + ": task is delete");
							}
							result = true;

						}
					}
				}
			}
		}

		return result;
	}
}
