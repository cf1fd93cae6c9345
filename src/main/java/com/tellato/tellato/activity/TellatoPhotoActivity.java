/*
 * Lists the image files that FileOperation reports, keeps those under /DCIM/, shows them in a
 * grid, and lets the user download or delete a multi-selected group. GetFileListThread,
 * DownloadsThread and DeleteThread do the slow work and report back through message codes to
 * mHandler, which runs on the main thread and owns the counters and view updates. adapterHandler
 * is handed to the adapter and switches the download and delete buttons on or off. A download or
 * delete collects the selected grid positions into dFileList or delFileList, asks for
 * confirmation, then starts its thread; the DONE message clears the selection, and a finished
 * delete reloads the file list.
 */
package com.tellato.tellato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.tellato.R;
import com.tellato.tellato.adapter.TellatoImageAdapter;
import com.tellato.tellato.common.TellatoImageLoader;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.common.MediaRefresh;
import com.tellato.tellato.controller.sdkApi.FileOperation;
import com.icatch.wificam.customer.type.ICatchFile;
import com.icatch.wificam.customer.type.ICatchFileType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TellatoPhotoActivity extends Activity implements OnClickListener {

	private Context context;

	private GridView mGridView;

	private TellatoImageAdapter adapter;

	/**
	 * Codes for mHandler, which must stay distinct from one another; GET_FILES_EMPTY is 0x16 (22),
	 * and the two codes below go to adapterHandler instead.
	 */
	private static final int DOWNLOAD_DONE = 2;
	private static final int DOWNLOAD_ONE = 1;
	private static final int GET_FILES_DONE = 0;
	private static final int DOWNLOAD_FAILED = 4;
	private static final int DELETE_DONE = 3;
	private static final int GET_FILES_EMPTY = 0x16;
	private static final int DOWNLOAD_START = 6;
	private static final int DELETE_ONE = 5;
	private static final int DELETE_START = 7;
	private static final int DELETE_FAILED = 11;

	private static final int HAVE_IMAGE_CHECKED = 0X14;
	private static final int NO_IMAGE_CHECKED = 0X15;

	private ImageButton ib_tellato_single;
	private RelativeLayout rl_bottum_bar;
	private TextView tv_tellato_select;

	private TextView tv_multile_count;
	private ImageButton ib_tellato_download;
	private ImageButton ib_tellato_delete;

	/**
	 * One FileOperation instance is shared by all three worker threads.
	 */
	private FileOperation fileOperation = new FileOperation();
	/**
	 * Grid positions returned by adapter.getSelectItems index into this list, so it must be the
	 * same list the adapter shows.
	 */
	private List<ICatchFile> fileList;
	private long current_download_percent = 0;
	/**
	 * These counters change only inside mHandler or in click code, so only on the main thread;
	 * countDownloadTotals and finishedDownload reset the download pair, finishedDelete resets
	 * delfailed_cnt.
	 */
	private int downloaded_cnt = 0;
	private int downfailed_cnt = 0;
	private int delfailed_cnt = 0;
	/**
	 * Grows on each download click and is emptied on cancel or in finishedDownload;
	 * DownloadsThread iterates this very object.
	 */
	private List<ICatchFile> dFileList = new ArrayList<ICatchFile>();

	private long total_download_fileCnt;
	/**
	 * Whole MiB, computed in countDownloadTotals.
	 */
	private long total_download_size;
	private long total_download_time;

	private List<ICatchFile> delFileList = new ArrayList<ICatchFile>();
	private long total_delete_fileCnt;

	/**
	 * Built once in initProgressDialog; its content view is attached in startDownload and it is
	 * dismissed in finishedDownload.
	 */
	private Dialog progressDlg;

	private RelativeLayout rl_down_progress;
	private TextView tv_down_progressCnt;
	private TextView tv_down_progressPercent;
	private ProgressBar down_progressbar;

	private ProgressDialog delete_progressbar;

	LayoutInflater inflaterProgress;
	RelativeLayout layout_progress;

	/**
	 * Set to this activity in onCreate and back to null in onDestroy.
	 */
	public static Object instance;

	/**
	 * Created during construction on the main thread, so its messages run there; it is passed to
	 * the adapter in onCreate.
	 */
	private Handler adapterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case HAVE_IMAGE_CHECKED:

				// Strings use "$1$" as a placeholder, so with 3 selected items the count text
				// shows 3.
				tv_multile_count.setText(getResources().getString(
						R.string.tellato_selectCnt).replace("$1$",
						String.valueOf((adapter.getSelectItems()).size())));

				ib_tellato_download.setEnabled(true);
				ib_tellato_delete.setEnabled(true);
				ib_tellato_download.setImageResource(R.drawable.download);
				ib_tellato_delete.setImageResource(R.drawable.delete);

				break;

			case NO_IMAGE_CHECKED:

				tv_multile_count.setText("");

				ib_tellato_download.setEnabled(false);
				ib_tellato_delete.setEnabled(false);
				ib_tellato_download.setImageResource(R.drawable.download_gray);
				ib_tellato_delete.setImageResource(R.drawable.delete_gray);

				break;

			}

		}

	};

	/**
	 * Every worker thread posts here, so counters and views are only touched on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GET_FILES_DONE:

				@SuppressWarnings("unchecked")
				List<ICatchFile> flist = (List<ICatchFile>) msg.obj;

				if (flist != null) {

					tv_multile_count.setText(getResources().getString(
							R.string.tellato_selectCnt).replace("$1$",
							String.valueOf(flist.size())));

					// At send time fileList and flist are the same object, the filtered list,
					// which the adapter and the static adapter field now share.
					adapter.list = fileList;
					TellatoImageAdapter.fileList = fileList;

					adapter.notifyDataSetChanged();

				}

				break;
			case DOWNLOAD_ONE:
				// The count goes up before updateDownloadProgress, so after the first of 3 files
				// the text reads 1 of 3.
				downloaded_cnt++;

				tv_down_progressPercent.setText(getResources().getString(
						R.string.down_progress_percent).replace("$1$",
						String.valueOf(100)));

				updateDownloadProgress();

				break;

			// Sent once per file, so the percent text only moves between 0 and 100.
			case DOWNLOAD_START:

				tv_down_progressPercent.setText(getResources().getString(
						R.string.down_progress_percent).replace("$1$",
						String.valueOf(0)));

				break;
			case DOWNLOAD_DONE:
				finishedDownload();
				break;
			case DOWNLOAD_FAILED:
				// Failures are only counted here and are reported by the toast in
				// finishedDownload.
				downfailed_cnt++;
				break;
			case DELETE_ONE:
				break;
			case DELETE_FAILED:
				delfailed_cnt++;
				break;
			case DELETE_DONE:
				// The progress dialog was created by the delete confirmation; finishedDelete reads
				// delfailed_cnt before resetting it, and only then is the list reloaded from
				// FileOperation.
				delete_progressbar.dismiss();

				finishedDelete();
				new Thread(new GetFileListThread()).start();

				break;

			case GET_FILES_EMPTY:

				// Reached when no file survives the filter: selection mode is left and the adapter
				// gets the empty list.
				PreviewActivity.clearThumbnail();
				resetSelect();
				adapter.list = fileList;
				TellatoImageAdapter.fileList = fileList;
				adapter.notifyDataSetChanged();

				break;

			default:

				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("ShowImageActivity", "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dooraaphoto);

		initView();
		addListener();

		GlobalApp.getInstance().setAppContext(this.getApplicationContext());
		GlobalApp.getInstance().setCurrentApp(this);
		ExitApp.getInstance().addActivity(this);

		context = this;
		instance = this;

		// An empty list is given to the adapter first, so the grid stays blank until
		// GET_FILES_DONE arrives.
		fileList = new ArrayList<ICatchFile>();

		adapter = new TellatoImageAdapter(context, adapterHandler, fileList,
				mGridView);
		mGridView.setAdapter(adapter);

		// Messages this thread posts run only after onCreate returns, so the adapter and views set
		// up here are ready for them.
		new Thread(new GetFileListThread()).start();

		initProgressDialog();
	}

	class GetFileListThread implements Runnable {

		@Override
		public void run() {
			Log.d("dooraaphotoactivity", "start get image fileList!");

			// fileList is replaced by a new list. The adapter keeps the old object, untouched off
			// the main thread, until the handler sets adapter.list.
			fileList = fileOperation
					.getFileList(ICatchFileType.ICH_TYPE_IMAGE);

			// Filtering runs before the size check, so a list with no /DCIM/ path takes the
			// GET_FILES_EMPTY branch.
			fileListFilter();
			if (fileList.size() > 0) {

				mHandler.obtainMessage(GET_FILES_DONE, fileList).sendToTarget();
				Log.d("dooraaphotoactivity", "start get image fileList done!");

			} else {

				mHandler.sendEmptyMessage(GET_FILES_EMPTY);
				Log.d("dooraaphotoactivity", "start get image fileList failed!");

			}

		}

	}

	/**
	 * The layout is inflated once and its views are kept in fields so mHandler can update them
	 * during every download.
	 */
	private void initProgressDialog() {

		inflaterProgress = LayoutInflater.from(this);
		layout_progress = (RelativeLayout) inflaterProgress.inflate(
				R.layout.download_progress_dialog, null);

		progressDlg = new AlertDialog.Builder(this).create();
		progressDlg.setCancelable(false);
		progressDlg.getWindow().setGravity(Gravity.CENTER);

		rl_down_progress = (RelativeLayout) layout_progress
				.findViewById(R.id.rl_down_progress);
		tv_down_progressCnt = (TextView) layout_progress
				.findViewById(R.id.tv_down_progressCnt);
		tv_down_progressPercent = (TextView) layout_progress
				.findViewById(R.id.tv_down_progressPercent);
		down_progressbar = (ProgressBar) layout_progress
				.findViewById(R.id.down_progressbar);

	}

	private void initView() {
		mGridView = (GridView) this.findViewById(R.id.tellato_child_grid);

		ib_tellato_single = (ImageButton) this.findViewById(R.id.ib_tellato_single);
		rl_bottum_bar = (RelativeLayout) this.findViewById(R.id.rl_bottum_bar);
		tv_tellato_select = (TextView) this.findViewById(R.id.tv_multile_select);

		ib_tellato_download = (ImageButton) this
				.findViewById(R.id.ib_tellato_download);
		ib_tellato_delete = (ImageButton) this
				.findViewById(R.id.ib_tellato_delete);

		tv_multile_count = (TextView) this.findViewById(R.id.tv_multile_count);

	}

	private void addListener() {
		ib_tellato_single.setOnClickListener(this);
		tv_tellato_select.setOnClickListener(this);
		rl_bottum_bar.setOnClickListener(this);

		ib_tellato_download.setOnClickListener(this);
		ib_tellato_delete.setOnClickListener(this);

	}

	/**
	 * Leaves selection mode, clears the selection map, hides the bottom bar and shows the total
	 * count of fileList.
	 */
	private void resetSelect() {
		adapter.selectMode = false;
		ib_tellato_single.setVisibility(View.VISIBLE);
		tv_multile_count.setText(getResources().getString(
				R.string.tellato_selectCnt).replace("$1$",
				String.valueOf(fileList.size())));
		adapter.mSelectMap.clear();
		adapter.notifyDataSetChanged();
		tv_tellato_select.setText(getResources().getString(
				R.string.multi_selected));
		rl_bottum_bar.setVisibility(View.GONE);

		ib_tellato_download.setVisibility(View.GONE);
		ib_tellato_delete.setVisibility(View.GONE);
	}

	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_multile_select:
			// The link toggles selection mode on and off.
			adapter.selectMode = !adapter.selectMode;

			if (adapter.selectMode) {

				// On entering, both buttons stay disabled until adapterHandler receives
				// HAVE_IMAGE_CHECKED.
				ib_tellato_download.setEnabled(false);
				ib_tellato_delete.setEnabled(false);
				ib_tellato_download.setImageResource(R.drawable.download_gray);
				ib_tellato_delete.setImageResource(R.drawable.delete_gray);

				tv_multile_count.setText("");

				ib_tellato_single.setVisibility(View.GONE);
				tv_tellato_select.setText(getResources().getString(
						R.string.multi_unselected));
				rl_bottum_bar.setVisibility(View.VISIBLE);

				ib_tellato_download.setVisibility(View.VISIBLE);
				ib_tellato_delete.setVisibility(View.VISIBLE);

			} else {
				// On leaving, the selection is cleared and the count text goes back to the total
				// number of files.
				ib_tellato_single.setVisibility(View.VISIBLE);
				tv_multile_count.setText(getResources().getString(
						R.string.tellato_selectCnt).replace("$1$",
						String.valueOf(fileList.size())));

				ib_tellato_download.setEnabled(true);
				ib_tellato_delete.setEnabled(true);
				ib_tellato_download.setImageResource(R.drawable.download);
				ib_tellato_delete.setImageResource(R.drawable.delete);

				adapter.mSelectMap.clear();
				adapter.notifyDataSetChanged();
				tv_tellato_select.setText(getResources().getString(
						R.string.multi_selected));
				rl_bottum_bar.setVisibility(View.GONE);
				ib_tellato_download.setVisibility(View.GONE);
				ib_tellato_delete.setVisibility(View.GONE);

			}
			
			adapter.notifyDataSetChanged();

			break;

		case R.id.ib_tellato_single:
			onBackPressed();
			break;

		case R.id.ib_tellato_download:

			Log.d("jacky", "download click!!");
			MobclickAgent.onEvent(context, "tellato_download");
			// Positions map into fileList, so selected positions [0, 4] add fileList.get(0) and
			// fileList.get(4).
			List<Integer> loadList = adapter.getSelectItems();
			if (loadList.size() > 0) {
				for (int i = 0; i < loadList.size(); i++) {

					dFileList.add(fileList.get(loadList.get(i)));
				}
				// The totals have to be computed before showDownloadAffirmDialog, which reads them.
				countDownloadTotals();

				showDownloadAffirmDialog();

			}

			break;

		case R.id.ib_tellato_delete:

			// Same gathering as for downloads; the count shown in the confirm dialog is taken from
			// delFileList.
			List<Integer> deleteList = adapter.getSelectItems();
			if (deleteList.size() > 0) {
				for (int i = 0; i < deleteList.size(); i++) {

					delFileList.add(fileList.get(deleteList.get(i)));
				}
				total_delete_fileCnt = delFileList.size();
				showDeleteAffirmDialog();

			}

			break;

		}

	}

	/**
	 * Resets the download counters and derives the totals the confirm dialog shows.
	 */
	protected void countDownloadTotals() {
		downloaded_cnt = 0;
		downfailed_cnt = 0;
		total_download_size = 0;
		total_download_time = 0;

		total_download_fileCnt = dFileList.size();

		for (int i = 0; i < dFileList.size(); i++) {

			total_download_size += dFileList.get(i).getFileSize();
		}

		// Integer division rounds down, so 3,500,000 bytes gives 3417 and then 3; anything under 1
		// MiB in all gives 0.
		total_download_size = total_download_size / 1024 / 1024;
		// For 130 MiB this gives 130 + 10 = 140; for 45 MiB it gives 45 + 45 = 90.
		total_download_time = total_download_size + total_download_size % 60;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	protected void gotoNativeCollage() {

	}

	protected void gotoPreview() {

		Intent intent = new Intent(TellatoPhotoActivity.this,
				PreviewActivity.class);

		// With CLEAR_TOP, a PreviewActivity already in the task is reused and the activities above
		// it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}

	// Keeps only the camera files stored under /DCIM/.
	private void fileListFilter() {

		// The list is copied and then cleared in place, so the object that is posted and given to
		// the adapter holds only the kept files.
		List<ICatchFile> tempList = new ArrayList<ICatchFile>(fileList);
		fileList.clear();
		// A NullPointerException, such as one from a null path, ends the scan; files accepted
		// before it stay in fileList.
		try {

			for (int i = 0; i < tempList.size(); i++) {
				ICatchFile file = tempList.get(i);
				if (file.getFilePath().substring(0, 6).equals("/DCIM/")) {
					fileList.add(file);
					Log.d("list", "========" + file.getFilePath());
				}
				Log.d("", "" + file.getFilePath());

			}
		} catch (NullPointerException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Begins at index 6 to drop the "/DCIM/" prefix that fileListFilter requires.
	 * "/DCIM/100MEDIA/IMG_0001.JPG" gives "100MEDIA". Returns null when the path has no folder
	 * below DCIM, as "/DCIM/IMG_0001.JPG".
	 */
	public String getFatherFolder(String sFile) {
		int begin = 6;
		int end = sFile.lastIndexOf('/');

		String fatherFolder = null;

		// A path like "/DCIM//IMG.JPG" has its last slash at 6, so it gives an empty folder name
		// rather than null.
		if (end >= begin) {

			fatherFolder = sFile.substring(begin, end);

		}

		return fatherFolder;

	}

	private void showDeleteAffirmDialog() {
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.delete_affirm_dialog, null);

		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// AlertDialog installs its own layout the first time it is shown, so a content view set
		// before show() would be replaced.
		dialog.show();

		dialog.getWindow().setContentView(layout);

		TextView tv_delete_info = (TextView) layout
				.findViewById(R.id.tv_delete_info);
		tv_delete_info.setText(getResources().getString(
				R.string.delete_affirm_text).replace("$1$",
				String.valueOf(total_delete_fileCnt)));

		final TextView tv_delete_affirm = (TextView) layout
				.findViewById(R.id.tv_affirm_delete);
		final TextView tv_delete_dismiss = (TextView) layout
				.findViewById(R.id.tv_delete_dismiss);

		tv_delete_affirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Indeterminate and not cancelable; DELETE_DONE dismisses it through this field.
				delete_progressbar = ProgressDialog
						.show(context, null, context.getResources().getString(
								R.string.deleting), true, false);

				startDelete();

			}
		});

		tv_delete_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancelling empties the gathered list so the next delete click starts from
				// nothing.
				delFileList.clear();

				dialog.dismiss();

			}
		});

	}
	private void startDelete() {

		// The thread gets delFileList itself, which finishedDelete empties after DELETE_DONE.
		new Thread(new DeleteThread(delFileList)).start();

	}

	private void finishedDelete() {
		Log.d("ShowImageActivity", "Download done");

		// A single failed delete is enough to show the failure toast.
		Toast.makeText(this,
				getResources().getString(delfailed_cnt > 0 ? R.string.delete_failed : R.string.delete_succeed),
				Toast.LENGTH_SHORT).show();
		delfailed_cnt = 0;
		adapter.mSelectMap.clear();
		delFileList.clear();
		adapter.notifyDataSetChanged();

		tv_multile_count.setText("");

		ib_tellato_download.setEnabled(false);
		ib_tellato_delete.setEnabled(false);
		ib_tellato_download.setImageResource(R.drawable.download_gray);
		ib_tellato_delete.setImageResource(R.drawable.delete_gray);

	}

	/**
	 * Run through new Thread(...), so only its run method is used.
	 */
	public class DeleteThread extends Thread {

		private List<ICatchFile> files;

		public DeleteThread(List<ICatchFile> files) {
			// A null list becomes an empty one, and the thread then posts only DELETE_START and
			// DELETE_DONE.
			if (null == files) {
				this.files = new ArrayList<ICatchFile>();
			} else {
				this.files = files;
			}

		}

		@Override
		public void run() {
			super.run();

			Log.d("ShowImageActivity", "Delete start");
			mHandler.obtainMessage(DELETE_START).sendToTarget();

			for (int i = 0; i < files.size(); i++) {
				if (fileOperation.deleteFile(files.get(i))) {

					// Only files deleted with success have their cached bitmap evicted, by file
					// path.
					TellatoImageLoader.getInstance().removeBitmapFromCache(
							files.get(i).getFilePath());
					
					Log.d("delete","delete file::"+files.get(i).getFilePath());

					mHandler.obtainMessage(DELETE_ONE).sendToTarget();
				} else {
					mHandler.obtainMessage(DELETE_FAILED).sendToTarget();

				}

			}
			mHandler.obtainMessage(DELETE_DONE).sendToTarget();

		}

	}

	private void showDownloadAffirmDialog() {
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.download_affirm_dialog, null);

		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();

		dialog.getWindow().setContentView(layout);

		final TextView tv_file_total = (TextView) layout
				.findViewById(R.id.tv_file_total);
		final TextView tv_time_total = (TextView) layout
				.findViewById(R.id.tv_time_total);
		final TextView tv_file_size = (TextView) layout
				.findViewById(R.id.tv_file_size);
		

		// Shows the totals that countDownloadTotals computed just before this dialog opened.
		tv_file_total.setText(getResources().getString(
				R.string.download_file_total).replace("$1$",
				String.valueOf(total_download_fileCnt)));
		tv_time_total.setText(getResources().getString(
				R.string.download_time_total).replace("$1$",
				String.valueOf(total_download_time)));

		tv_file_size.setText(getResources().getString(
				R.string.download_file_size).replace("$1$",
				String.valueOf(total_download_size)));

		final TextView tv_download_affirm = (TextView) layout
				.findViewById(R.id.tv_affirm_down);
		final TextView tv_download_dismiss = (TextView) layout
				.findViewById(R.id.tv_download_dismiss);
		
		tv_download_affirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Log.d("Jakcy","down!!");
				
				dialog.dismiss();
				startDownload();
			}
		});

		tv_download_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancelling empties dFileList, since the next download click adds to it.
				dFileList.clear();

				dialog.dismiss();
			}
		});

	}

	private void finishedDownload() {
		Log.d("ShowImageActivity", "Download done");

		// Uses the counts before they are reset below, for example 4 downloaded and 1 failed.
		Toast.makeText(
				this,
				getResources().getString(R.string.download_succeed)
						.replace("$1$", String.valueOf(downloaded_cnt))
						.replace("$2$", String.valueOf(downfailed_cnt)), Toast.LENGTH_SHORT)
				.show();
		progressDlg.dismiss();

		adapter.mSelectMap.clear();
		dFileList.clear();

		adapter.notifyDataSetChanged();

		tv_multile_count.setText("");

		ib_tellato_download.setEnabled(false);
		ib_tellato_delete.setEnabled(false);
		ib_tellato_download.setImageResource(R.drawable.download_gray);
		ib_tellato_delete.setImageResource(R.drawable.delete_gray);

		downloaded_cnt = 0;
		downfailed_cnt = 0;

	}

	/**
	 * With 2 of 5 files done the text reads 2 of 5 through the "$1$" and "$2$" placeholders.
	 */
	private void updateDownloadProgress() {

		tv_down_progressCnt.setText(getResources().getString(
				R.string.down_progress_count)
				.replace("$1$", String.valueOf(downloaded_cnt))
				.replace("$2$", String.valueOf(total_download_fileCnt)));

	}

	private void startDownload() {
		// This runs on the main thread, so messages the new thread posts wait until this method
		// returns and then overwrite the text set below.
		new Thread(new DownloadsThread(dFileList, context)).start();
		
		progressDlg.show();
		// Set after show() for the same reason as in showDeleteAffirmDialog.
		progressDlg.getWindow().setContentView(layout_progress);

		tv_down_progressCnt.setText(getResources().getString(
				R.string.down_progress_count)
				.replace("$1$", String.valueOf(downloaded_cnt))
				.replace("$2$", String.valueOf(total_download_fileCnt)));
		tv_down_progressPercent.setText(getResources().getString(
				R.string.down_progress_percent).replace("$1$",
				String.valueOf(current_download_percent)));

	}


	private boolean isInsideFolder(File dir, File file) {
		try {
			// The separator is appended so a sibling folder whose name starts with DCIM doesn't
			// count as inside; on IOException the file is treated as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Asks the media scanner to scan the external DCIM folder, with no MIME types and no callback.
	 */
	public void sdScan(Context c) {
		String[] media = { Environment.getExternalStorageDirectory().toString()
				+ "/DCIM/" };
		MediaScannerConnection.scanFile(c, media, null, null);

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. PreviewActivity is then brought to
		// the top, as gotoPreview does.
		super.onBackPressed();
		Intent intent = new Intent(TellatoPhotoActivity.this,
				PreviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("curIdx", 0);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it doesn't hold this finished activity.
		instance = null;

	}

	public class DownloadsThread extends Thread {

		private List<ICatchFile> files;

		private Context context;

		public DownloadsThread(List<ICatchFile> files, Context context) {
			super();
			this.context = context;
			if (null == files) {
				this.files = new ArrayList<ICatchFile>();
			} else {
				this.files = files;
			}

		}

		@Override
		public void run() {
			super.run();

			// All downloads go flat into the external storage DCIM folder, which is created if
			// missing.
			String dirpath = Environment.getExternalStorageDirectory()
					.toString() + "/DCIM/";
			File filedir = new File(dirpath);

			if (!filedir.exists()) {
				filedir.mkdirs();
			}

			for (int i = 0; i < files.size(); i++) {

				mHandler.obtainMessage(DOWNLOAD_START).sendToTarget();

				ICatchFile icatchfile = this.files.get(i);
				Log.d("download", icatchfile.getFilePath());

				// When this returns null, concatenation writes "null" into the name, giving
				// "null_" before the file name.
				String fatherFolder = getFatherFolder(icatchfile.getFilePath());

				System.out.println("-------------icatchfile-"
						+ icatchfile.toString());

				// A file named IMG_0001.JPG in folder 100MEDIA is stored as
				// DCIM/100MEDIA_IMG_0001.JPG.
				File file = new File(dirpath + fatherFolder + "_"
						+ icatchfile.getFileName());
				// A target that resolves outside DCIM counts as a failure and skips both download
				// and scan.
				if (!isInsideFolder(filedir, file)) {
					mHandler.obtainMessage(DOWNLOAD_FAILED).sendToTarget();
					continue;
				}
			        // An existing target counts as downloaded without transferring anything, so
			        // re-downloading the same file only raises the count.
			        if(file.exists()){
			        	mHandler.obtainMessage(DOWNLOAD_ONE).sendToTarget();

			        }else{
				if (fileOperation.downloadFile(icatchfile, dirpath
						+ fatherFolder + "_" + icatchfile.getFileName())) {
					mHandler.obtainMessage(DOWNLOAD_ONE).sendToTarget();

				} else {
					mHandler.obtainMessage(DOWNLOAD_FAILED).sendToTarget();

				}}

				// The scan runs whether the file was downloaded, already present or failed.
				MediaRefresh.scanFileAsync(TellatoPhotoActivity.this, dirpath
						+ fatherFolder + "_" + icatchfile.getFileName());

			}

			// Sent after the loop even for an empty list, so finishedDownload always closes the
			// progress dialog.
			mHandler.obtainMessage(DOWNLOAD_DONE).sendToTarget();

		}

	}
	
}
