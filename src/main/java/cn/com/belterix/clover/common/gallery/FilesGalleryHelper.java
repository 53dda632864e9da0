/*
 * Extends the image helper with a download card for file and folder messages. Type 1 goes to the
 * inherited image display; types 3 and 4 (4 is the folder case) fill a card with name, size, icon,
 * a button and a progress bar. The card's state comes from the local file or from a matching
 * remote job under model id 8: PENDING offers a download, RUNNING shows progress, FINISHED stores
 * the local path in the chat database and turns the button into a preview. Remote status callbacks
 * schedule mUpdateRun, which polls the jobs again. Folders arrive as zip files and are unpacked on
 * a background executor before reaching FINISHED. All card state lives in fields that point at the
 * item most recently shown.
 */
package cn.com.belterix.clover.common.gallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;

import com.lidroid.xutils.db.DbManager;
import com.tools.FileUtils;
import com.tools.ZipUtils;
import com.utils.CollectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/***
 * @Description 文本类型文件
 * 
 */
public class FilesGalleryHelper extends CommenGalleryHelper implements
		RemotoObserver {
	
	private ProgressBar progress;
	/**
	 * Created with the no-argument constructor, so posted runnables run on the looper of the
	 * thread that builds this helper, where the card views can be touched.
	 */
	private Handler handler = new Handler();
	private AppContext app = AppContext.getInstance();
	private GalleryParam curParam;
	private Button btn;
	private boolean isFolder;
    
    /**
     * Polls queued and completed jobs for the one whose class file id matches the current item;
     * the same lookup as in showGalleryItem, run after remote status changes. Items with no
     * matching job are left unchanged.
     */
    private Runnable mUpdateRun = new Runnable(){
		@Override
		public void run() {
			List<RemoteJob> mJobs = app.getRemoteManager().getQueuedRemotes(8);
			mJobs.addAll(app.getRemoteManager().getCompletedRemotes(8));
			for(RemoteJob job : mJobs){
				if(!curParam.getId().equals(job.getClassFile().getId())){
					continue;
				}else{
					if(job.getProgress() == 100){
						if(isFolder){
							unZipFile();
						}else{
							updateView(OperatingStatus.FINISHED);
						}
					}else{
						progress.setProgress(job.getProgress());
						updateView(OperatingStatus.RUNNING);
					}
					break;
				}
			}
		}};
	
	
	@Override
	public void showGalleryItem(View itemView, GalleryParam param) {
		curParam = param;
		// Drops a poll scheduled for the previous item, since the runnable reads curParam and the
		// card fields, which now belong to the new item.
		handler.removeCallbacks(mUpdateRun);
		isFolder = param.getType() == 4;
		if (param.getType() == 1) {
			super.showGalleryItem(itemView, param);
		} else if (param.getType() == 3 || isFolder) {
			progress = (ProgressBar) itemView.findViewById(R.id.progress);
			TextView fileNameTv = (TextView) itemView.findViewById(R.id.fileName);
			TextView fileSizeTv = (TextView) itemView.findViewById(R.id.fileSize);
			ImageView fileIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
			btn = (Button) itemView.findViewById(R.id.btn);
			fileNameTv.setText(param.getName());
			if(isFolder){
				fileIcon.setImageResource(R.drawable.icon_file_folder);
			}else{
				fileIcon.setImageBitmap(UIhelper.getFileBm(app, FileUtils.getExt(param.getName())));
			}
			fileSizeTv.setText(FileUtils.formatFileSize(param.getSize()));
			// Without a local file, the button state depends on whether a download job for this id
			// already exists and how far it has got.
			if(!FileUtils.isFileExist(param.getFilePath())){
				List<RemoteJob> mJobs = app.getRemoteManager().getQueuedRemotes(8);
				mJobs.addAll(app.getRemoteManager().getCompletedRemotes(8));
				boolean isInQ = false; //是否已有对应的下载任务
				for(RemoteJob job : mJobs){
					if(!curParam.getId().equals(job.getClassFile().getId())){
						continue;
					}else{
						isInQ = true;
						if(job.getProgress() == 100){
							if(isFolder){
								unZipFile();
							}else{
								updateView(OperatingStatus.FINISHED);
							}
						}else{
							progress.setProgress(job.getProgress());
							updateView(OperatingStatus.RUNNING);
						}
						break;
					}
				}
				// No job found, so the card offers a fresh download.
				if(!isInQ){
					updateView(OperatingStatus.PENDING);
				}
			}else{
				updateView(OperatingStatus.FINISHED);
			}
		}
	}
	
	private void updateView(OperatingStatus status){
		switch (status){
		case PENDING :
			btn.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			// Clicking switches to the progress bar at once and queues the download; progress then
			// arrives through onRemoteStatusChanged and mUpdateRun.
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btn.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					createDownloadTask(curParam);
				}});
			break;
		case RUNNING :
			progress.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			// Clears the PENDING listener so a hidden button cannot queue a second download.
			btn.setOnClickListener(null);
			break;
		case FINISHED :
			// Writes the local path into the message row whose uuid is the item id; this runs on
			// every FINISHED transition, including each showing of an item that is already on
			// disk.
			SQLiteDatabase sqLiteDatabase = DbManager.getChatDbUtils(app).getDatabase();
			sqLiteDatabase.execSQL("update t_message set localPath = ? where uuid = ?;",
					new Object[]{curParam.getFilePath(), curParam.getId()});
			progress.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.preview_title);
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(isFolder){
						UIhelper.startFolderPreview(v.getContext(), curParam.getFilePath());
					}else{
						// A missing file offers a dialog to download again; a file with no app
						// able to open it shows a warning toast naming the file.
						try {
							FileUtils.openFile(curParam.getFilePath(), v.getContext());
						} catch (FileNotFoundException e) {
							showDialog(v.getContext(), app.getString(R.string.reload_file_tips));
						}catch (ActivityNotFoundException e) {
							FoxToast.showWarning(app, app.getString(R.string.the_file_not_open,curParam.getName()), Toast.LENGTH_LONG);
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	private void showDialog(Context cxt,String msg){
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(cxt, cxt.getString(R.string.notice_msg), msg);
		foxDialog.setCanceledOnTouchOutside(true);
		// Confirming re-queues the download for the current item; the negative button gets no
		// listener.
		foxDialog.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createDownloadTask(curParam);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}
	
	

	private void createDownloadTask(GalleryParam param){
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setId(param.getId());
		classFileDTO.setSuffix(FileUtils.getExt(param.getName()));
		classFileDTO.setUrl(param.getUrl());
		classFileDTO.setSavePath(Constants.buildFilePath());
		classFileDTO.setSaveName(localFileName(param.getName()));
		// Records where the download will land, so later showings and the FINISHED database update
		// use this path.
		param.setFilePath(classFileDTO.getSavePath()+classFileDTO.getSaveName());
		classFileDTO.setAction("download");
		classFileDTO.setModelId(8);
		app.getRemoteManager().remoteLoad(classFileDTO);
	}

	/**
	 * Keeps only the last path segment, for example "docs/a/report.pdf" gives "report.pdf"; the
	 * bare names "." and ".." become "_" and "__".
	 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		if (".".equals(base) || "..".equals(base)) {
			return base.replace('.', '_');
		}
		return base;
	}

	@Override
	public void onRemoteStatusChanged(RemoteManager manager,
			OperatingStatus status) {
		// Image items and the time before any item has been shown are ignored.
		if( curParam == null || curParam.getType() == 1){
			return;
		}
		if(status == OperatingStatus.ERRED){
			// On error the newest queued model-8 job is removed from the manager.
			List<RemoteJob> mJobs = manager.getQueuedRemotes(8);
			if(!CollectionUtils.isEmpty(mJobs)){
				manager.deleteRemote(mJobs.get(mJobs.size() - 1));
			}
			// Callbacks may arrive off the main thread, so the toast is posted to the handler.
			handler.post(new Runnable(){
				@Override
				public void run() {
					FoxToast.showWarning(app, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
				}});
		}else{
			// Any other status schedules a poll half a second later rather than updating the card
			// here.
			handler.postDelayed(mUpdateRun, 500);
		}
	}
	
	private void unZipFile() {
		// Captures the item so the result can be matched against curParam after the background
		// work ends.
		final GalleryParam param = curParam;
		AppContext.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String filePath = Constants.buildFilePath();
				final String srcFileFullPath = filePath + localFileName(param.getName()) + ".zip";
				final String desFileFullPath = filePath + localFileName(param.getName());
				// The archive is expected at the shared file directory as name plus ".zip" and is
				// unpacked to a folder of the same name without the suffix.
				boolean flag = ZipUtils.unZip(srcFileFullPath, desFileFullPath);
				if (flag) {
					// The zip is deleted only after a successful unpack; on failure it stays and
					// the card is left as it was.
					FileUtils.deleteDir(srcFileFullPath);
					handler.post(new Runnable(){
						@Override
						public void run() {
							// Identity check: if another item has been shown meanwhile, the card
							// views belong to it and are not updated.
							if (curParam == param) {
								FilesGalleryHelper.this.updateView(OperatingStatus.FINISHED);
							}
						}
					});
				}
			}
		});
	}

}
