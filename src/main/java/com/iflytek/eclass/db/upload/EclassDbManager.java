/*
 * Keeps a local SQLite store of pending tweet and homework uploads, and of the per-file records
 * left by failed uploads, behind one shared instance. The constructor opens the database through
 * greenDAO and takes the three DAOs from one session. Most public methods first call
 * checkDataBaseFile, which rebuilds everything if the external file has vanished. Loading the
 * pending list also prunes it: rows marked as uploading but absent from the running upload map are
 * deleted, and so are failed tweets with no file failure records. Rows are keyed by task number,
 * and user ids are matched in their encrypted form.
 */
package com.iflytek.eclass.db.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.api.asyncupload.AsyncUpload;
import com.iflytek.eclass.api.asyncupload.AsyncUploadService;
import com.iflytek.eclass.api.asyncupload.MultiPartUploadFile;
import com.iflytek.eclass.models.requestModel.RequestCommitModel;
import com.iflytek.eclass.models.upload.UploadFailInfoBO;
import com.iflytek.eclass.utilities.AesUtils;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EclassDbManager {
	
	private static final String TAG = "EclassDbManager";
	/** 数据库名 */
	public static final String DB_NAME = "eclass.db";
	/**数据库保存到的路径*/
	public static final String ECLASS_DB_PATH = AppConstants.DB_FOLD_PATH + "eclass.db";
	/**
	 * Set once by initDB under the class lock and replaced by onReInitDB; volatile so a thread
	 * that skips the lock sees a fully built instance.
	 */
	private static volatile EclassDbManager mInstance;// eclass数据库 初始化单例
	private EclassDaoMaster daoMaster;
	private EclassDaoSession daoSession;
	/**
	 * Open connection shared by the DAOs below; onReInitDB closes it before a new one is opened.
	 */
	private SQLiteDatabase db;
	private Context mContext;
	private UploadFailInfoDao mUploadFailInfoDao;//上传失败任务表操作类
	private TweetInfoDao mTweetInfoDao; // Tweet任务操作表操作类
	private HomeworkInfoDao mHomeworkInfoDao; // 作业任务表操作类

	/**
	 * 初始化数据库
	 * @param context
	 */
	public static void initDB(Context context) {
		// Double-checked creation: only the first call builds the instance, so a context passed on
		// any later call is ignored.
		if (mInstance == null) {
			synchronized (EclassDbManager.class) {
				if (mInstance == null) {
					mInstance = new EclassDbManager(context);
				}
			}
		}
	}
	
	/**
	 * 重新初始化数据库(重新生成数据库文件和操作表类)
	 */
	private void  onReInitDB() {
		// The old connection is closed before the new manager opens the file again.
		if (db != null) {
			db.close();
		}
		// The fresh manager becomes the singleton, and its fields are copied into this object so
		// callers still holding the old reference work on the new connection.
		EclassDbManager manager = new EclassDbManager(mContext);
		mInstance = manager;
		db = manager.db;
		daoMaster = manager.daoMaster;
		daoSession = manager.daoSession;
		mUploadFailInfoDao = manager.mUploadFailInfoDao;
		mTweetInfoDao = manager.mTweetInfoDao;
		mHomeworkInfoDao = manager.mHomeworkInfoDao;
	}

	/**
	 * eclass数据库manager的实例
	 * 
	 * @param context
	 *            必须传入 application 上下文 用于创建sqlite 连接 (即 getApplicationContext())
	 * 
	 * @return 返回 eclass数据库单例类
	 */
	public static EclassDbManager getDbManager(Context context) {
		initDB(context);
		return mInstance;
	}

	private EclassDbManager(Context context) {
		mContext = context;
		final String db_path;
		// With external storage mounted the file lives at ECLASS_DB_PATH; otherwise only the bare
		// name DB_NAME is handed to the open helper.
		boolean mountFlag = FileUtil.isSdcardMounted();
		if (mountFlag) {
			db_path = ECLASS_DB_PATH;
		} else {
			db_path = DB_NAME;
		}

		try {
			// The version check always inspects the external path, whichever path is opened below.
			if (FileUtil.isFileExist(ECLASS_DB_PATH)) {
				SQLiteDatabase tempDb = SQLiteDatabase.openDatabase(ECLASS_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				int dbversion = tempDb.getVersion();
				tempDb.close();
				LogUtil.error(TAG, "db sd version is "+dbversion+";current version 1001");
				//数据库新版本只升不降，因此新版本小于旧版本时，新版本将覆盖旧版本
				if(dbversion>1001){//旧版本比现在新，此时删除旧版本
					// A stored version above 1001, e.g. 1002, removes the file so the helper below
					// creates it anew; a version of 1001 or lower leaves the file in place.
					FileUtil.delete(new File(ECLASS_DB_PATH));
				}
			}
			
			EclassDaoMaster.EclassDevOpenHelper edoph = new EclassDaoMaster.EclassDevOpenHelper(context, db_path, null);
			db = edoph.getWritableDatabase();
			daoMaster = new EclassDaoMaster(db);
			daoSession = daoMaster.newSession();
			mUploadFailInfoDao = daoSession.getUploadFailInfoDao();
			mTweetInfoDao = daoSession.getTweetInfoDao(); // Tweet操作表操作类
			mHomeworkInfoDao = daoSession.getHomeworkInfoDao(); // 作业操作表操作类
		} catch (Exception e) {
			// A failure anywhere above is only logged; db, the session and any DAO field not yet
			// assigned then stay null.
			e.printStackTrace();
			LogUtil.error(TAG, "upload db create fail " + e.getMessage());
		}
	}
	
	/**
	 * 查询本地已经存储的未上传完成的tweet和homework信息
	 * @param uid
	 * @return 失败的列表
	 */
	public List<UploadFailInfoBO> loadUploadFailData(String uid) {
		// Homework entries are added before tweets; both loads may delete stale rows as a side
		// effect, so the result reflects the pruned tables.
		List<UploadFailInfoBO> uploadFailList = new ArrayList<>();
		List<TweetInfo> tweetInfoList = loadAllTweets(uid); // 未上传文件的原创和评论
		List<HomeworkInfo> homeworkInfoList = loadAllHomework(uid); // 未上传文件的作业

		if (homeworkInfoList.size() > 0) {
			for (HomeworkInfo homeworkInfo : homeworkInfoList) {
				uploadFailList.add(getHomeworkUploadFailInfo(homeworkInfo));
			}
		}
		if (tweetInfoList.size() > 0) {
			for (TweetInfo tweetInfo : tweetInfoList) {
				uploadFailList.add(getTweetUploadFailInfo(tweetInfo));
			}
		}
		return uploadFailList;
	}
	
	/**
	 * 获取单条tweet上传信息介绍对象
	 * @param tweetInfo
	 * @return 未上传的tweet信息对象
	 */
	private UploadFailInfoBO getTweetUploadFailInfo(TweetInfo tweetInfo) {
		UploadFailInfoBO uploadFailBO = new UploadFailInfoBO();
		uploadFailBO.setId(tweetInfo.getTaskid());
		uploadFailBO.setFileType(tweetInfo.getType());
		// 1 marks an entry built from a tweet, and 2 (in getHomeworkUploadFailInfo) marks one
		// built from homework.
		uploadFailBO.setUploadFrom(1);
		uploadFailBO.setStatus(tweetInfo.getStatus());
		// Params are stored encrypted and decrypt to a JSON object whose content value is
		// URL-encoded, e.g. "hi%21" becomes "hi!".
		String paramStr = tweetInfo.getDecryptParams(); // 解析参数
		// If parsing or decoding fails, content stays empty rather than failing the whole list.
		String content = "";
		try {
			JSONObject params = new JSONObject(paramStr);
			content = URLDecoder.decode(params.optString("content"), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		uploadFailBO.setContent(content);
		uploadFailBO.setTweetInfo(tweetInfo);
		return uploadFailBO;
	}
	
	/**
	 * 获取单条作业的
	 * @param homeworkInfo
	 * @return 未上传的作业信息对象
	 */
	private UploadFailInfoBO getHomeworkUploadFailInfo(HomeworkInfo homeworkInfo) {
		UploadFailInfoBO uploadFailBO = new UploadFailInfoBO();
		uploadFailBO.setId(homeworkInfo.getHomeworkid());
		uploadFailBO.setFileType(homeworkInfo.getType());
		uploadFailBO.setHomeworkInfo(homeworkInfo);
		uploadFailBO.setUploadFrom(2);
		uploadFailBO.setStatus(homeworkInfo.getStatus());
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		// Decrypted params form a JSON object of string values; commitModel, when present, holds a
		// URL-encoded JSON RequestCommitModel.
		Map<String, String> params = gson
				.fromJson(homeworkInfo.getDecryptParams(), type);
		// Without a commitModel key, the content is read from this empty model.
		RequestCommitModel requestCommitObj = new RequestCommitModel();
		if (params.containsKey("commitModel")) {
			String requestCommitObjStr = "";// Commit 内容
			try {
				requestCommitObjStr = URLDecoder.decode(
						params.get("commitModel"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			requestCommitObj = gson.fromJson(requestCommitObjStr,
					RequestCommitModel.class);
		}
		String content = "";// 原创文字
		try {
			content = URLDecoder.decode(requestCommitObj.getContent(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		uploadFailBO.setContent(content);
		return uploadFailBO;
	}
	
	/**
	 * 操作数据库前判断db文件是否存在，不存在时重新初始化数据库
	 */
	private void checkDataBaseFile() {
		// With external storage mounted, rebuilds the database when the file at ECLASS_DB_PATH has
		// disappeared, for example when it was deleted from external storage.
		if(FileUtil.isSdcardMounted() && !FileUtil.isFileExist(ECLASS_DB_PATH)) {
			onReInitDB();
		}
	}

	/**
	 * 插入一个Tweet类型任务信息
	 * 
	 * @param info
	 */
	public void insertTweetInfo(TweetInfo info) {
		checkDataBaseFile();
		// Replacing any row with the same task number keeps queries by Taskid to a single match,
		// which unique() relies on here and elsewhere.
		TweetInfo tweeInfo = queryTweetInfo(info.getTaskid());
		if (tweeInfo != null) {
			mTweetInfoDao.delete(tweeInfo);//如果已存在相同的记录,就先删除
		}
		mTweetInfoDao.insert(info);
	}
	
	/**
	 * 根据Tweet任务编号，删除tweet信息
	 * @param taskId
	 */
	public void deleteTweetInfoByid(int taskId) {
		checkDataBaseFile();
		QueryBuilder<TweetInfo> qb = mTweetInfoDao.queryBuilder();
		qb.where(TweetInfoDao.Properties.Taskid.eq(taskId));
		// File failure rows for the task are removed first, then the tweet row by its primary key;
		// a missing tweet row is ignored.
		deleteUploadFailTaskById(taskId);
		TweetInfo tweetInfo = qb.unique();
		if (tweetInfo != null) {
			mTweetInfoDao.deleteByKey(tweetInfo.getId());
		}
	}
	
	/**
	 * 查询原创、回复的信息列表
	 * 
	 * @param uid 当前用户id
	 * @return tweet信息列表
	 */
	public List<TweetInfo> loadAllTweets(String uid) {
		checkDataBaseFile();
		List<TweetInfo> lastResultList = new ArrayList<TweetInfo>();
		QueryBuilder<TweetInfo> qb = mTweetInfoDao.queryBuilder();
		// Uid is stored encrypted, so the plain id is encrypted before the comparison.
		qb.where(TweetInfoDao.Properties.Uid.eq(AesUtils.encrypt(uid)));
		List<TweetInfo> dbFailTweetInfos = qb.list();
		if (dbFailTweetInfos != null && dbFailTweetInfos.size() != 0) {
			for (int i = 0; i < dbFailTweetInfos.size(); i++) {
				int taskId = dbFailTweetInfos.get(i).getTaskid();
				// An uploading row stays only while the upload service is running it, and a failed
				// row only while file failure records remain; each rejected row is deleted from
				// the tables, and rows in any other status are skipped but kept.
				switch (dbFailTweetInfos.get(i).getStatus()) {
				case AsyncUpload.TASK_UPLOADING://未完成,还在上传队列中
					if(isAddUploadingTask(taskId, 1)) {
						lastResultList.add(dbFailTweetInfos.get(i));
					}
					break;
				case AsyncUpload.TASK_COMPLETE_FAIL://失败
					if(isAddUploadFailTask(taskId)) {
						lastResultList.add(dbFailTweetInfos.get(i));
					}
					break;
				default:
					break;
				}
			}
		}
		return lastResultList;
	}
	
	/**
	 * 判断"正在上传"状态的任务是否能够添加
	 * @param taskId
	 * @param taskType
	 * @return 是否能够添加到列表显示
	 */
	private boolean isAddUploadingTask(int taskId,int taskType) {
		// A task counts as still uploading only if the service's current map holds its id;
		// otherwise it is dropped from the list, and both its task row (tweet for taskType 1,
		// homework otherwise) and its file failure rows are deleted.
		boolean canAdd = true;
		//判断当前主机是否存在正在运行的上传任务
		SparseArray<AsyncUpload<?>> currentRunningTask = AsyncUploadService
				.getCurrentUploadMap();
		boolean isRunningUpload = currentRunningTask != null
				&& currentRunningTask.size() > 0;
		if (!isRunningUpload
				|| currentRunningTask.get(taskId) == null) {
			canAdd = false;
			if (taskType == 1) {
				deleteTweetInfoByid(taskId); // 原创、段落评论
			} else {
				deleteHomeworkInfoByid(taskId); // 作业
				LogUtil.error("deletehomework", "isAddUploadingTask");
			}
			deleteUploadFailTaskById(taskId); // 文件部分
		}
		return canAdd;
	}
	
	/**
	 * 判断"上传失败"状态的任务是否能够添加(当上传失败文件数为0的时候，删除该任务并返回false，否则true)
	 * @param taskId
	 * @return 是否能够添加到列表显示
	 */
	private boolean isAddUploadFailTask(int taskId) {
		boolean hasFiles = true;
		// Example: a failed tweet with 0 failure records is deleted and hidden, while one with 2
		// is shown; only the tweet row is removed here, and the method is called for tweets.
		if (getUploadFilesNum(taskId)==0) {
			hasFiles = false;
			deleteTweetInfoByid(taskId);// 原创、回复任务信息
		}
		return hasFiles;
	}
	
	/**
	 * 根据任务编号，查询原创、回复的信息
	 * 
	 * @param taskId
	 * @return
	 */
	public TweetInfo queryTweetInfo(int taskId) {
		checkDataBaseFile();
		QueryBuilder<TweetInfo> qb = mTweetInfoDao.queryBuilder();
		qb.where(TweetInfoDao.Properties.Taskid.eq(taskId));
		// unique() expects at most one row per task number and returns null when none exists.
		TweetInfo tweetInfo = qb.unique();
		return tweetInfo;
	}
	
	/**
	 * 判断是否有上传失败的任务
	 * @return
	 */
	public boolean hasFailTweet(String uid) {
		boolean hasFail = false;
		// Entries come from both tweets and homework, and the load may prune stale rows; the first
		// failed entry ends the loop with true.
		for (UploadFailInfoBO info : loadUploadFailData(uid)) {
			if (info.getStatus() == AsyncUpload.TASK_COMPLETE_FAIL) {
				hasFail = true;
				return hasFail;
			}
		}
		return hasFail;
	}
	
	/**
	 * 更新 Tweet信息状态
	 * @param status
	 * @param taskId
	 */
	public boolean updateTweetStatus(int status, int taskId) {
		checkDataBaseFile();
		// Returns false and changes nothing when no tweet has this task number.
		TweetInfo tweetInfo = queryTweetInfo(taskId);
		if (tweetInfo == null){
			return false;
		}else{
			tweetInfo.setStatus(status);
			mTweetInfoDao.update(tweetInfo);
			return true;
		}
	}
	
	/**
	 * 根据uid删除tweet信息
	 * @param uid 当前用户id
	 * @return
	 */
	public boolean deleteTweetInfoByUid(String uid) {
		checkDataBaseFile();
		// Removes this user's tweet rows, then all of the user's file failure rows, including
		// those of homework tasks.
		QueryBuilder<TweetInfo> qb = mTweetInfoDao.queryBuilder();
		qb.where(TweetInfoDao.Properties.Uid.eq(AesUtils.encrypt(uid)));
		if(qb.list() != null && qb.list().size() > 0){
			mTweetInfoDao.deleteInTx(qb.list());
		}
		
		//删除有关文件上传在失败表里的记录
		List<UploadFailInfo> uploadFailList = mUploadFailInfoDao.queryBuilder().where(UploadFailInfoDao.Properties.Uid.eq(AesUtils.encrypt(uid))).list();
		 if (uploadFailList!=null&&uploadFailList.size()>0) {
			 mUploadFailInfoDao.deleteInTx(uploadFailList);
		}
		return false;
	}
	
	/**
	 * 同步tweet信息后，删除 tweet信息
	 * @param taskid 任务编号
	 */
	public boolean deleteTweetInfoFromServ(int taskid){
		checkDataBaseFile();
		// Example: 2 remaining failure records mark the tweet failed, keep it and return false; 0
		// records delete the tweet row and return true if it existed.
		long uploadFailedNum =  getUploadFilesNum(taskid);
		boolean result = false;
		//如果有上传到服务器失败的文件
		if (uploadFailedNum>0) 
		{
			//将该任务标记为上传失败
			updateTweetStatus(AsyncUpload.TASK_COMPLETE_FAIL, taskid);
		} 
		else 
		{
			QueryBuilder<TweetInfo> qb = mTweetInfoDao.queryBuilder();
			qb.where(TweetInfoDao.Properties.Taskid.eq(taskid));
			 if (qb.unique() != null) {
				 mTweetInfoDao.deleteByKey(qb.unique().getId());
				 result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * 同步完成作业后，删除作业数据库信息
	 * @param taskid 任务编号
	 */
	public boolean deleteHomeworkInfoFromServ(int taskid){
		checkDataBaseFile();
		// Applies the same rule as deleteTweetInfoFromServ, to the homework row with this homework
		// id.
		long uploadFailedNum =  getUploadFilesNum(taskid);
		boolean result = false;
		//如果有上传到服务器失败的文件
		if (uploadFailedNum>0) 
		{
			//将该任务标记为上传失败
			updateHomeworkStatus(AsyncUpload.TASK_COMPLETE_FAIL, taskid);
		} 
		else 
		{
			QueryBuilder<HomeworkInfo> qb = mHomeworkInfoDao.queryBuilder();
			qb.where(HomeworkInfoDao.Properties.Homeworkid.eq(taskid));
			 if (qb.unique() != null) {
				 mHomeworkInfoDao.deleteByKey(qb.unique().getId());
				 result = true;
			}
		}
		return result;
	}
	
	/**
	 * 加载所有作业
	 * @return 作业信息列表
	 */
	public List<HomeworkInfo> loadAllHomework(String uid) {
		checkDataBaseFile();
		List<HomeworkInfo> lastResultList = new ArrayList<HomeworkInfo>();
		QueryBuilder<HomeworkInfo> qb = mHomeworkInfoDao.queryBuilder();
		qb.where(HomeworkInfoDao.Properties.Uid.eq(AesUtils.encrypt(uid)));
		List<HomeworkInfo> dbFailHomeworkInfos = qb.list();
		if (dbFailHomeworkInfos != null && dbFailHomeworkInfos.size() != 0) {
			for (int i = 0; i < dbFailHomeworkInfos.size(); i++) {
				int taskId = dbFailHomeworkInfos.get(i).getHomeworkid();
				// Unlike tweets, failed homework is kept without a check of its file failure
				// records; uploading homework missing from the running map is deleted by
				// isAddUploadingTask.
				switch (dbFailHomeworkInfos.get(i).getStatus()) {
				case AsyncUpload.TASK_UPLOADING://正在上传
					if(isAddUploadingTask(taskId, 2)) {
						lastResultList.add(dbFailHomeworkInfos.get(i));
					}
					break;
				case AsyncUpload.TASK_COMPLETE_FAIL: //上传失败
					lastResultList.add(dbFailHomeworkInfos.get(i));
					break;
				default:
					break;
				}
			}
		}
		return lastResultList;
	}
	
	/**
	 * 更新作业信息状态
	 * @param status
	 * @param taskId
	 */
	public boolean updateHomeworkStatus(int status, int taskId) {
		checkDataBaseFile();
		// Returns false when no homework row has this id.
		HomeworkInfo homeworkInfo = queryHomeworkInfo(taskId);
		if (homeworkInfo == null){
			return false;
		}else{
			homeworkInfo.setStatus(status);
			mHomeworkInfoDao.update(homeworkInfo);
			return true;
		}
	}
	
	/**
	 * 根据任务编号的修改任务状态和错误码
	 * @param status 任务状态
	 * @param taskId 任务编号
	 * @param errorCode 错误码
	 * @return 是否更新成功
	 */
	public boolean updateHomeworkInfo(int status, int taskId,int errorCode) {
		checkDataBaseFile();
		HomeworkInfo homeworkInfo = queryHomeworkInfo(taskId);
		if (homeworkInfo == null){
			return false;
		}else{
			// Status and error code are written in one update.
			homeworkInfo.setStatus(status);
			homeworkInfo.setErrorcode(errorCode);
			mHomeworkInfoDao.update(homeworkInfo);
			return true;
		}
	}
	
	/**
	 * 更新作业信息
	 * @param homeworkInfo 作业信息
	 */
	public void updateHomeworkInfo(HomeworkInfo homeworkInfo) {
		// Skips checkDataBaseFile and matches the row by the entity's primary key, so the object
		// should come from this database.
		mHomeworkInfoDao.update(homeworkInfo);
	}
	
	/**
	 * 根据任务编号查询作业信息
	 * @param taskId 任务id
	 * @return 作业信息
	 */
	public HomeworkInfo queryHomeworkInfo(int taskId) {
		checkDataBaseFile();
		QueryBuilder<HomeworkInfo> qb = mHomeworkInfoDao.queryBuilder();
		qb.where(HomeworkInfoDao.Properties.Homeworkid.eq(taskId));
		HomeworkInfo homeworkInfo = qb.unique();
		return homeworkInfo;
	}
	
	/**
	 * 删除作业信息
	 * @param taskId 任务编号
	 */
	public void deleteHomeworkInfoByid(int taskId) {
		checkDataBaseFile();
		QueryBuilder<HomeworkInfo> qb = mHomeworkInfoDao.queryBuilder();
		qb.where(HomeworkInfoDao.Properties.Homeworkid.eq(taskId));
		deleteUploadFailTaskById(taskId);
		HomeworkInfo homeworkInfo = qb.unique();
		if (homeworkInfo != null) {
			mHomeworkInfoDao.deleteByKey(homeworkInfo.getId());
		}
	}

	/**
	 * 插入一条作业任务信息
	 * 
	 * @param homeworkInfo
	 */
	public void inserHomeworkInfo(HomeworkInfo homeworkInfo) {
		checkDataBaseFile();
		// Applies the same replace-by-task-number rule as insertTweetInfo, keyed on homeworkid.
		HomeworkInfo homeworkInfoResult = queryHomeworkInfo(homeworkInfo.getHomeworkid());
		if (homeworkInfoResult != null) {
			mHomeworkInfoDao.delete(homeworkInfoResult);//如果已存在相同的记录,就先删除
		}
		mHomeworkInfoDao.insert(homeworkInfo);
	}
	
	/**
	 * 添加一条上传失败的任务
	 * 
	 * @param file 分片上传存储实体类
	 * @param index 上传文件在任务的存储序列
	 * @param fileType 任务类型(作业/动态)
	 */
	public void insertUploadFailInfo(MultiPartUploadFile file,int index,int fileType) {
		// Each value goes through a setEncrypt setter; uid queries compare against
		// AesUtils.encrypt(uid), so these rows match only if that setter stores the same form.
		UploadFailInfo info = new UploadFailInfo();
		info.setIndex(index);
		info.setEncryptUid(file.getUid());
		info.setEncryptUrl(file.getUrl());
		info.setEncryptParams(file.getContextid());
		info.setTaskid(file.getTaskId());
		info.setEncryptFilePath(file.getFilePath());
		info.setFiletype(fileType);
		info.setDate(file.getDatetime());
		// The check runs just before the insert, so the record lands in the current database even
		// if it was rebuilt.
		checkDataBaseFile();
		mUploadFailInfoDao.insert(info);
	}

	/**
	 * 根据索引编号和任务编号中删除一个文件任务
	 * @param index
	 * @param taskid
	 */
	public void deletUploadInfoByIndex(int index,int taskid){
		checkDataBaseFile();
		QueryBuilder<UploadFailInfo> qb = mUploadFailInfoDao.queryBuilder();
		 // Both the index and the task number must match, since each file of a task has its own
		 // index.
		 qb.where(qb.and(
				  UploadFailInfoDao.Properties.Index.eq(index),
				  UploadFailInfoDao.Properties.Taskid.eq(taskid) 
			));
		if (qb.list() != null && qb.list().size() > 0) {
			mUploadFailInfoDao.deleteInTx(qb.list());
	    }
	}
	
	/**
	 * 删除taskid任务下所有的文件上传失败任务信息
	 */
	public void deleteUploadFailTaskById(int taskId){
		checkDataBaseFile();
		// Matches by task number alone, across all users.
		List<UploadFailInfo> listUploadFailList = mUploadFailInfoDao.queryBuilder().where(UploadFailInfoDao.Properties.Taskid.eq(taskId)).list();
		 if (listUploadFailList!=null&&listUploadFailList.size()>0) {
			 mUploadFailInfoDao.deleteInTx(listUploadFailList);
		}
	}

	/**
	 * 删除所有的文件上传失败任务信息
	 */
	public void deletAllUploadFailTasks(){
		checkDataBaseFile();
		// Clears the table for every user.
		mUploadFailInfoDao.deleteAll();
	}

	/**
	 * 删除用户uid所有的文件上传失败任务信息
	 * @param uid 当前用户id
	 */
	public void deletAllUploadFailTasksByUid(String uid){
		checkDataBaseFile();
		List<UploadFailInfo> list = mUploadFailInfoDao.queryBuilder()
				.where(UploadFailInfoDao.Properties.Uid.eq(AesUtils.encrypt(uid))).list();
		 if (list!=null&&list.size()>0) {
			 mUploadFailInfoDao.deleteInTx(list);
		}
	}
	
	/**
	 * 根据任务编号查询所有任务信息
	 * @param taskId
	 */
	public List<UploadFailInfo> queryAllUploadFailInfo(int taskId,String uid) {
		checkDataBaseFile();
		QueryBuilder<UploadFailInfo> qb = mUploadFailInfoDao.queryBuilder();
		 qb.where(qb.and(
				  UploadFailInfoDao.Properties.Taskid.eq(taskId),
				  UploadFailInfoDao.Properties.Uid.eq(AesUtils.encrypt(uid))
			));
		// Rows come back in ascending Id order.
		qb.orderAsc(UploadFailInfoDao.Properties.Id);
		return qb.list();
	}
	
	/**
	 * 查询taskid对应的任务失败数
	 * @param taskid
	 * @return 任务id对应的文件失败数
	 */
	public long getUploadFilesNum(int taskid) {
		// Counts by task number across all users and does not call checkDataBaseFile; other
		// methods treat a count of 0 as meaning the task has no failed files left.
		return mUploadFailInfoDao.queryBuilder()
				.where(UploadFailInfoDao.Properties.Taskid.eq(taskid)).count();
	}

	/**
	 * 更新任务清单中的上下文内容
	 * @param failFile
	 * @return 是否更新成功
	 */
	public boolean updateUploadFailInfoCtx(MultiPartUploadFile failFile) {
		boolean updated = false;
		QueryBuilder<UploadFailInfo> qb = mUploadFailInfoDao.queryBuilder();
		qb.where(qb.and(UploadFailInfoDao.Properties.Taskid.eq(failFile
				.getTaskId()), UploadFailInfoDao.Properties.Index.eq(failFile
				.getIndex())));
		// Task number and index identify one file; when found, only its stored context id (kept in
		// the params column) is replaced, and false is returned when no row matches.
		UploadFailInfo uploadFailObj = qb.unique();
		if (uploadFailObj != null) {
			uploadFailObj.setEncryptParams(failFile.getContextid());
			mUploadFailInfoDao.update(uploadFailObj);
			updated = true;
		}
		return updated;
	}
}
