/*
 * Turns an AnalysisHomeworkModelTransfer into an AnalysisHomeworkModel.Statistic. It builds one
 * CommitDetail per answer entry, four AppraiseStatistic rows holding the count and rounded
 * percentage for appraise levels 1 to 4, and copies the averages from the transfer's avg-feedback
 * object. The inner-class instances are created through a throwaway AnalysisHomeworkModel.
 */
package com.iflytek.eclass.utilities;

import com.iflytek.eclass.models.AnalysisHomeworkModel;
import com.iflytek.eclass.models.AnalysisHomeworkModelTransfer;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ModelTransferUtil {
	
	public static AnalysisHomeworkModel.Statistic getAnalysisStaticModel(AnalysisHomeworkModelTransfer mModelTransfer){
		AnalysisHomeworkModel statisticTemp = new AnalysisHomeworkModel();
		AnalysisHomeworkModel.Statistic stat = statisticTemp.new Statistic();
		ArrayList<AnalysisHomeworkModel.CommitDetail> commitDetails = new ArrayList<AnalysisHomeworkModel.CommitDetail>();
		ArrayList<AnalysisHomeworkModel.AppraiseStatistic> AppraiseStatiss = new ArrayList<AnalysisHomeworkModel.AppraiseStatistic>();
		
		int excelCount = 0;
		int goodCount = 0;
		int passCount = 0;
		int failCount = 0;
		// Float so the percentage divisions below run in floating point instead of truncating as
		// integer division.
		float stuCount = 0;
		for (int i = 0; i < mModelTransfer.getAnswerInfoList().size(); i++) {
			com.iflytek.eclass.models.AnalysisHomeworkModel.CommitDetail commitDetail = statisticTemp.new CommitDetail();
			// Level -1 leaves the appraise unset; any other level is shifted down one, so levels 1
			// to 4 become 0 to 3, the same indices given to the four rows below.
			if (mModelTransfer.getAnswerInfoList().get(i).getAppraiseLevel() != -1) {
				commitDetail.setAppraise(mModelTransfer
						.getAnswerInfoList().get(i).getAppraiseLevel() - 1);
			}
			commitDetail.setTimeCost(mModelTransfer
					.getAnswerInfoList().get(i).getTimeCost());
			commitDetail.setUserName(mModelTransfer
					.getAnswerInfoList().get(i).getUserName());
			commitDetails.add(commitDetail);
			// Only levels 1 to 4 are counted, so an entry with -1 or another value is listed in
			// commitDetails but left out of stuCount and every percentage.
			if (mModelTransfer.getAnswerInfoList()
					.get(i).getAppraiseLevel() == 1) {
				failCount++;
				stuCount++;
			} else if (mModelTransfer.getAnswerInfoList()
					.get(i).getAppraiseLevel() == 2) {
				passCount++;
				stuCount++;
			} else if (mModelTransfer.getAnswerInfoList()
					.get(i).getAppraiseLevel() == 3) {
				goodCount++;
				stuCount++;
			} else if (mModelTransfer.getAnswerInfoList()
					.get(i).getAppraiseLevel() == 4) {
				excelCount++;
				stuCount++;
			}

		}
		// Percent is count*100/stuCount, rounded by setScale(0, 4), which is ROUND_HALF_UP: 1 of 8
		// gives 12.5 and "13%", 2 of 3 gives 66.67 and "67%". With stuCount at 0 the guard yields
		// "0%", since 0/0f is NaN and BigDecimal rejects NaN.
		AnalysisHomeworkModel.AppraiseStatistic appraise = statisticTemp.new AppraiseStatistic(
				failCount, stuCount > 0 ? new BigDecimal(failCount * 100 / stuCount)
						.setScale(0, 4) + "%" : "0%", "待合格", 0);
		AppraiseStatiss.add(appraise);
		AnalysisHomeworkModel.AppraiseStatistic appraise1 = statisticTemp.new AppraiseStatistic(
				passCount, stuCount > 0 ? new BigDecimal(passCount * 100 / stuCount)
						.setScale(0, 4) + "%" : "0%", "合格", 1);
		AppraiseStatiss.add(appraise1);
		AnalysisHomeworkModel.AppraiseStatistic appraise2 = statisticTemp.new AppraiseStatistic(
				goodCount, stuCount > 0 ? new BigDecimal(goodCount * 100 / stuCount)
						.setScale(0, 4) + "%" : "0%", "良好", 2);
		AppraiseStatiss.add(appraise2);
		AnalysisHomeworkModel.AppraiseStatistic appraise3 = statisticTemp
				.new AppraiseStatistic(excelCount, stuCount > 0 ? new BigDecimal(
						excelCount * 100 / stuCount).setScale(0, 4)
						+ "%" : "0%", "优秀", 3);
		AppraiseStatiss.add(appraise3);

		stat.setCommitedDetail(commitDetails);
		stat.setAppraiseStatistic(AppraiseStatiss);
		// The count and the three averages come from getAvgFeedback(), not from the answer loop
		// above.
		stat.setStatisticCount(mModelTransfer.getAvgFeedback()
				.getFeedbackCount());

		stat.setAverageAmount(mModelTransfer.getAvgFeedback()
				.getAvgAmount());
		stat.setAverageDifficulty(mModelTransfer
				.getAvgFeedback().getAvgDifficulty());
		stat.setAverageTimeCost(mModelTransfer
				.getAvgFeedback().getAvgTimeCost());
		return stat;
	}

}
