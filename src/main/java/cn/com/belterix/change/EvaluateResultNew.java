package cn.com.belterix.change;

import java.util.List;

/**
 * The result of an oral homework's evaluation, kept in the feed's infoExt: scores (accuracy -1
 * means the evaluation failed, total -2 that it was rejected) and the score of each word.
 */
public class EvaluateResultNew {

	private String subjectCode;
	private EvalResultBean evalResult;

	public String getSubjectCode() {
		return subjectCode;
	}

	public EvalResultBean getEvalResult() {
		return evalResult;
	}

	public static class EvalResultBean {
		private String content;
		private double totalScore;
		private double accuracyScore;
		private double fluencyScore;
		private double integrity;
		private double toneScore;
		private double phoneScore;
		private double speakingSpeed;
		private List<WordEvaluate> detail;

		public String getContent() {
			return content;
		}

		public double getTotalScore() {
			return totalScore;
		}

		public double getAccuracyScore() {
			return accuracyScore;
		}

		public double getFluencyScore() {
			return fluencyScore;
		}

		public double getIntegrity() {
			return integrity;
		}

		public double getToneScore() {
			return toneScore;
		}

		public double getPhoneScore() {
			return phoneScore;
		}

		public double getSpeakingSpeed() {
			return speakingSpeed;
		}

		public List<WordEvaluate> getDetail() {
			return detail;
		}

		public static class WordEvaluate {
			private String word;
			private double score;

			public String getWord() {
				return word;
			}

			public double getScore() {
				return score;
			}
		}
	}
}
