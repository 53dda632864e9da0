/*
 * Holds one feed entry for the client: its text, labels, attachments, comments, likes and
 * collections, owner and current user, target classes and receivers, and homework data kept in
 * both an old and a new form. All state sits in fields reached through getters and setters that
 * store and return the objects themselves, so a caller holding a returned list sees changes made
 * through it. The BaseModel overrides toModel and toRequestParams both return null, so callers
 * fill the fields through the setters. getHomeworkAssign is the one getter with a side effect: it
 * links the two homework models.
 */
package com.iflytek.eclass.models;

import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedModel extends BaseModel
{
	private static final long serialVersionUID=1L;
	
	private int id;
	private int status;
	private int feedType;                                        //feed类型
	private String content="";
	/**
	 * labels and attachments start as empty lists. setLabels and setAttachments store whatever
	 * list they are given, including null.
	 */
	private ArrayList<FeedLabelModel> labels= new ArrayList<FeedLabelModel>();
	private ArrayList<FeedAttachmentModel> attachments = new ArrayList<FeedAttachmentModel>();
	private String deadline="";                             //截止日期
	
	private long createTime;                                      //创建时间
	/**
	 * fileInfos, curUser and recievers have no initializer and stay null until set, unlike the
	 * list fields, which start empty.
	 */
	private List<UploadFileInfos> fileInfos;                   //上传的附件信息
	
	/**
	 * commitCount is stored on its own and is not kept in step with comments.size().
	 */
	private int commentCount = 0;                              //评论数
	private ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
	private ArrayList<UserModel> listUped = new ArrayList<UserModel>();
	
	/**
	 * owner starts as an empty UserModel rather than null, so getOwner returns an object even
	 * before setOwner is called.
	 */
	private UserModel owner = new UserModel();        //创建者
	private UserModel curUser;                        //当前用户，可能是父母
	private ArrayList<ClazzModel> clazzs = new ArrayList<ClazzModel>();
	private List<UserModel> recievers;                       //指定透传的接受者
	
	private int collectCount = 0;
	private int likeCount = 0;
	
	private boolean hasNewComment = false;                      //是否有新评论（未读）
	private boolean collected = false;                    //是否已收藏
	private boolean liked = false;                        //是否已点赞
	private int fromApp ;                                         //来源应用
	/**
	 * fromAppkey stays null until set, while fromApp defaults to 0.
	 */
	private String fromAppkey;
	private int typeExt;                                          //原来的type 当前类型保存在feedType
	
	private ArrayList<MistakeInfoModel> mistakeInfo=new ArrayList<MistakeInfoModel>(); //错误点信息
	private String homeworkCommitId = "";                   //老版作业提交Id
	/**
	 * Boxed, so getHomeworkAppraise returns null until a value is set, unlike the int fields,
	 * which default to 0.
	 */
	private Integer homeworkAppraise; //老版作业点评
	/**
	 * Both homework models start as separate empty instances. getHomeworkAssign reads from
	 * homeworkAssignNew and writes into homeworkAssign.
	 */
	private HomeworkAssignGetModel homeworkAssignNew = new HomeworkAssignGetModel(); // 新版作业的作业信息
	private HomeworkAssignGetModel homeworkAssign = new HomeworkAssignGetModel();
	private String answerPubTime;	                     //答案公布时间
	
	private String infoExt = "";                         //附加信息
	private HomeworkCardSubmitAnswerModel modelAnswer = new HomeworkCardSubmitAnswerModel(); //提交作业的答案信息
	
	private String subjectErrorRate = "-1.0";                      // 作业类消息平均错误率
	private boolean isProcessed;		                  //是否已被老师处理
	private boolean sendingNoticeMessage = false; // 作业类消息给家长发送
	
	private int uploadingStatus=0;                      /**图片\录像信息状态  */
	
	/**评估结果*/
	private EvaluateResult evaluateResult;
	
	public boolean isProcessed() {
		return isProcessed;
	}

	public void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}

	/**
	 * month and year default to 0 and are set independently of createTime; nothing in this class
	 * keeps them consistent.
	 */
	private int month;
	private int year;	
	
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
	public boolean isSendingNoticeMessage() {
		return sendingNoticeMessage;
	}

	public void setSendingNoticeMessage(boolean sendingNoticeMessage) {
		this.sendingNoticeMessage = sendingNoticeMessage;
	}

	public String getInfoExt() {
		return infoExt;
	}

	public void setInfoExt(String infoExt) {
		this.infoExt = infoExt;
	}
	
	public int getFromApp() {
		return fromApp;
	}

	public void setFromApp(int fromApp) {
		this.fromApp = fromApp;
	}

	public boolean isHasNewComment() {
		return hasNewComment;
	}

	public void setHomeworkCommitId(String homeworkCommitId) {
		this.homeworkCommitId = homeworkCommitId;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setMistakeInfo(ArrayList<MistakeInfoModel> mistakeInfo) {
		this.mistakeInfo = mistakeInfo;
	}

	public ArrayList<MistakeInfoModel> getMistakeInfo() {
		return mistakeInfo;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public String getHomeworkCommitId() {
		return homeworkCommitId;
	}

	public void setHasNewComment(boolean hasNewComment) {
		this.hasNewComment = hasNewComment;
	}

	public Integer getHomeworkAppraise() {
		return homeworkAppraise;
	}

	public void setHomeworkAppraise(Integer homeworkAppraise) {
		this.homeworkAppraise = homeworkAppraise;
	}

	/**
	 * Each call overwrites commitCount on the stored homeworkAssign with homeworkAssignNew's
	 * commitCout, the separate submission-times field, so any commitCount set earlier on
	 * homeworkAssign is replaced. The object returned is the same one getHomeworkAssignNew
	 * returns. If either model has been set to null, this throws NullPointerException.
	 */
	public HomeworkAssignGetModel getHomeworkAssign() {
		// 将新版作业的提交次数同步到旧字段，返回新版作业信息
		homeworkAssign.setCommitCount(homeworkAssignNew.getCommitCout());
		return homeworkAssignNew;
	}

	/**
	 * The instance stored here is the one getHomeworkAssign writes the submission count into, but
	 * not the one it returns.
	 */
	public void setHomeworkAssign(HomeworkAssignGetModel homeworkAssign) {
		this.homeworkAssign = homeworkAssign;
	}
	
	public int getTypeExt() {
		return typeExt;
	}

	public void setTypeExt(int typeExt) {
		this.typeExt = typeExt;
	}

	/**
	 * The field initializers have already created these lists, so a new FeedModel starts with
	 * empty comments, listUped and clazzs and non-null getters until a setter stores null.
	 */
	public FeedModel()
	{
		comments = new ArrayList<CommentModel>();
		listUped = new ArrayList<UserModel>();
		clazzs = new ArrayList<ClazzModel>();
	}

	public UserModel getCurUser() {
		return curUser;
	}

	public void setCurUser(UserModel curUser) {
		this.curUser = curUser;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<FeedLabelModel> getLabels() {
		return labels;
	}

	public void setLabels(ArrayList<FeedLabelModel> labels) {
		this.labels = labels;
	}

	public ArrayList<FeedAttachmentModel> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<FeedAttachmentModel> attachments) {
		this.attachments = attachments;
		
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public ArrayList<CommentModel> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentModel> comments) {
		this.comments = comments;
	}

	public UserModel getOwner() {
		return owner;
	}

	public void setOwner(UserModel owner) {
		this.owner = owner;
	}

	public ArrayList<ClazzModel> getClazzs() {
		return clazzs;
	}

	public void setClazzs(ArrayList<ClazzModel> clazzs) {
		this.clazzs = clazzs;
	}

	/**
	 * Returns null until setRecievers is called.
	 */
	public List<UserModel> getRecievers() {
		return recievers;
	}

	public void setRecievers(List<UserModel> recievers) {
		this.recievers = recievers;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	

	public boolean isCollected() {
		return collected;
	}

	public boolean isLiked() {
		return liked;
	}
	
	/**
	 * Returns the stored list itself, so adding to it changes this model directly.
	 */
	public ArrayList<UserModel> getListUped() {
		return listUped;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public void setLiked(boolean isLiked) {
		this.liked = isLiked;
	}

	public void setListUped(ArrayList<UserModel> listUped) {
		this.listUped = listUped;
	}

	/**
	 * Returns null until setFileInfos is called.
	 */
	public List<UploadFileInfos> getFileInfos() {
		return fileInfos;
	}

	public void setFileInfos(List<UploadFileInfos> fileInfos) {
		this.fileInfos = fileInfos;
	}

	public HomeworkCardSubmitAnswerModel getModelAnswer() {
		return modelAnswer;
	}

	public void setModelAnswer(HomeworkCardSubmitAnswerModel modelAnswer) {
		this.modelAnswer = modelAnswer;
	}

	public HomeworkAssignGetModel getHomeworkAssignNew() {
		return homeworkAssignNew;
	}

	public void setHomeworkAssignNew(HomeworkAssignGetModel homeworkAssignNew) {
		this.homeworkAssignNew = homeworkAssignNew;
	}
	public String getSubjectErrorRate() {
		return subjectErrorRate;
	}

	public void setSubjectErrorRate(String subjectErrorRate) {
		this.subjectErrorRate = subjectErrorRate;
	}
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		return null;
	}

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	public String getAnswerPubTime() {
		return answerPubTime;
	}

	public void setAnswerPubTime(String answerPubTime) {
		this.answerPubTime = answerPubTime;
	}

	public EvaluateResult getEvaluateResult() {
		return evaluateResult;
	}

	public void setEvaluateResult(EvaluateResult evaluateResult) {
		this.evaluateResult = evaluateResult;
	}

	public int getUploadingStatus() {
		return uploadingStatus;
	}

	public void setUploadingStatus(int uploadingStatus) {
		this.uploadingStatus = uploadingStatus;
	}

	public String getFromAppkey() {
		return fromAppkey;
	}

	public void setFromAppkey(String fromAppkey) {
		this.fromAppkey = fromAppkey;
	}

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}
}
