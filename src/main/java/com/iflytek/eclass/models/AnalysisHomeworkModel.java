package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作业情况分析Model
 */
public class AnalysisHomeworkModel implements Serializable {

	/**
	 * The nested types are inner classes, not static, so each needs an enclosing
	 * AnalysisHomeworkModel instance to be created. Serializing one also serializes that enclosing
	 * instance.
	 */
	private int homework_assign_id;
	private int feedId;// 该任务动态id
	/**
	 * Null until set. The getter and setter names follow this field's spelling.
	 */
	private Statistic statstic;
	private CommitState commitState;

	private String title;
	private int type;
	private String deadLine;

	/**
	 * @return the homework_assign_id
	 */
	public int getHomework_assign_id() {
		return homework_assign_id;
	}

	/**
	 * @param homework_assign_id
	 *            the homework_assign_id to set
	 */
	public void setHomework_assign_id(int homework_assign_id) {
		this.homework_assign_id = homework_assign_id;
	}

	/**
	 * @return the feedId
	 */
	public int getFeedId() {
		return feedId;
	}

	/**
	 * @param feedId
	 *            the feedId to set
	 */
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}
	
	/**
	 * @return the statstic
	 */
	public Statistic getStatstic() {
		return statstic;
	}

	/**
	 * @param statstic
	 *            the statstic to set
	 */
	public void setStatstic(Statistic statstic) {
		this.statstic = statstic;
	}

	/**
	 * @return the commitState
	 */
	public CommitState getCommitState() {
		return commitState;
	}

	/**
	 * @param commitState
	 *            the commitState to set
	 */
	public void setCommitState(CommitState commitState) {
		this.commitState = commitState;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the deadLine
	 */
	public String getDeadLine() {
		return deadLine;
	}

	/**
	 * @param deadLine
	 *            the deadLine to set
	 */
	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	/**
	 * Submission statistics for one assignment. statisticCount is the sample size the averages are
	 * drawn from, which can differ from totalCommited.
	 */
	public class Statistic implements Serializable {
		private int totalCommited;// 提交总数
		private int statisticCount;// 统计时，采样总数
		/**
		 * Starts as an empty list, so the getter returns non-null unless the setter is given null.
		 */
		private ArrayList<CommitDetail> commitedDetail = new ArrayList<CommitDetail>();// 提交细节

		private int averageTimeCost;
		private int averageAmount;
		private int averageDifficulty;

		/**
		 * Starts empty like commitedDetail. Its elements are AppraiseStatistic inner instances,
		 * which need an enclosing AnalysisHomeworkModel to be created.
		 */
		private ArrayList<AppraiseStatistic> appraiseStatistic = new ArrayList<AppraiseStatistic>();

		/**
		 * @return the totalCommited
		 */
		public int getTotalCommited() {
			return totalCommited;
		}

		/**
		 * @param totalCommited
		 *            the totalCommited to set
		 */
		public void setTotalCommited(int totalCommited) {
			this.totalCommited = totalCommited;
		}

		/**
		 * @return the statisticCount
		 */
		public int getStatisticCount() {
			return statisticCount;
		}

		/**
		 * @param statisticCount
		 *            the statisticCount to set
		 */
		public void setStatisticCount(int statisticCount) {
			this.statisticCount = statisticCount;
		}

		/**
		 * @return the commitedDetail
		 */
		public ArrayList<CommitDetail> getCommitedDetail() {
			return commitedDetail;
		}

		/**
		 * @param commitedDetail
		 *            the commitedDetail to set
		 */
		public void setCommitedDetail(ArrayList<CommitDetail> commitedDetail) {
			// Stores the caller's list by reference. Later changes to that list show up here.
			this.commitedDetail = commitedDetail;
		}

		/**
		 * @return the averageTimeCost
		 */
		public int getAverageTimeCost() {
			return averageTimeCost;
		}

		/**
		 * @param averageTimeCost
		 *            the averageTimeCost to set
		 */
		public void setAverageTimeCost(int averageTimeCost) {
			this.averageTimeCost = averageTimeCost;
		}

		/**
		 * @return the averageAmount
		 */
		public int getAverageAmount() {
			return averageAmount;
		}

		/**
		 * @param averageAmount
		 *            the averageAmount to set
		 */
		public void setAverageAmount(int averageAmount) {
			this.averageAmount = averageAmount;
		}

		/**
		 * @return the averageDifficulty
		 */
		public int getAverageDifficulty() {
			return averageDifficulty;
		}

		/**
		 * @param averageDifficulty
		 *            the averageDifficulty to set
		 */
		public void setAverageDifficulty(int averageDifficulty) {
			this.averageDifficulty = averageDifficulty;
		}

		/**
		 * @return the appraiseStatistic
		 */
		public ArrayList<AppraiseStatistic> getAppraiseStatistic() {
			return appraiseStatistic;
		}

		/**
		 * @param appraiseStatistic
		 *            the appraiseStatistic to set
		 */
		public void setAppraiseStatistic(
				ArrayList<AppraiseStatistic> appraiseStatistic) {
			this.appraiseStatistic = appraiseStatistic;
		}

	}

	/**
	 * One student's submission. The ints default to 0 when unset, so an unset value looks the same
	 * as a real 0.
	 */
	public class CommitDetail implements Serializable {
		private String userName;
		private int difficulty;
		private int amount;
		private int timeCost;
		private int appraise;

		/**
		 * @return the userName
		 */
		public String getUserName() {
			return userName;
		}

		/**
		 * @param userName
		 *            the userName to set
		 */
		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * @return the difficulty
		 */
		public int getDifficulty() {
			return difficulty;
		}

		/**
		 * @param difficulty
		 *            the difficulty to set
		 */
		public void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}

		/**
		 * @return the amount
		 */
		public int getAmount() {
			return amount;
		}

		/**
		 * @param amount
		 *            the amount to set
		 */
		public void setAmount(int amount) {
			this.amount = amount;
		}

		/**
		 * @return the timeCost
		 */
		public int getTimeCost() {
			return timeCost;
		}

		/**
		 * @param timeCost
		 *            the timeCost to set
		 */
		public void setTimeCost(int timeCost) {
			this.timeCost = timeCost;
		}

		/**
		 * @return the appraise
		 */
		public int getAppraise() {
			return appraise;
		}

		/**
		 * @param appraise
		 *            the appraise to set
		 */
		public void setAppraise(int appraise) {
			this.appraise = appraise;
		}

	}

	/**
	 * Counts for the three submission states. Nothing here checks that they add up to a class
	 * total.
	 */
	public class CommitState implements Serializable {
		private int commitCount;// 已提交的数量
		private int delayCommitCount;// 逾期提交的数量
		private int unCommitCount;// 未提交的数量

		/**
		 * @return the commitCount
		 */
		public int getCommitCount() {
			return commitCount;
		}

		/**
		 * @param commitCount
		 *            the commitCount to set
		 */
		public void setCommitCount(int commitCount) {
			this.commitCount = commitCount;
		}

		/**
		 * @return the delayCommitCount
		 */
		public int getDelayCommitCount() {
			return delayCommitCount;
		}

		/**
		 * @param delayCommitCount
		 *            the delayCommitCount to set
		 */
		public void setDelayCommitCount(int delayCommitCount) {
			this.delayCommitCount = delayCommitCount;
		}

		/**
		 * @return the unCommitCount
		 */
		public int getUnCommitCount() {
			return unCommitCount;
		}

		/**
		 * @param unCommitCount
		 *            the unCommitCount to set
		 */
		public void setUnCommitCount(int unCommitCount) {
			this.unCommitCount = unCommitCount;
		}
	}

	/**
	 * One appraisal bucket. percent is kept as a String and is not parsed or range-checked here.
	 */
	public class AppraiseStatistic implements Serializable {
		private int total;
		private String percent;
		private String name;
		private int type;

		/**
		 * This is the only constructor, so every instance must be given all four values; no
		 * no-argument form exists.
		 */
		public AppraiseStatistic(int total, String percent, String name,
				int type) {
			super();
			this.total = total;
			this.percent = percent;
			this.name = name;
			this.type = type;
		}

		/**
		 * @return the total
		 */
		public int getTotal() {
			return total;
		}

		/**
		 * @param total
		 *            the total to set
		 */
		public void setTotal(int total) {
			this.total = total;
		}

		/**
		 * @return the percent
		 */
		public String getPercent() {
			return percent;
		}

		/**
		 * @param percent
		 *            the percent to set
		 */
		public void setPercent(String percent) {
			this.percent = percent;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the type
		 */
		public int getType() {
			return type;
		}

		/**
		 * @param type
		 *            the type to set
		 */
		public void setType(int type) {
			this.type = type;
		}

	}
}
