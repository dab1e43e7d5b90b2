/*
 * Static helpers that copy selected risk data from one TrnRiskAnalysis into another and return the
 * target. The target may be newly created when null was passed in. Callers must use the returned
 * value, because a null target is replaced by a fresh instance only when there is something to
 * copy.
 */
package belvidor.realtime.sdk.xml.riskanalysis;

public class TrnRiskAnalysisFactory {

	/**
	 * Copies additional scores only when the target has none yet, so repeated calls don't
	 * duplicate entries. For example, a source with three scores, one of them missing its value,
	 * gives a target with two copies.
	 */
	public static TrnRiskAnalysis updateWithAdditionalRiskModelScores(TrnRiskAnalysis source, TrnRiskAnalysis target) {

		if (target != null && !target.getAdditionalRiskScore().isEmpty()) {
			return target;
		}

		if (source == null || source.getAdditionalRiskScore() == null || source.getAdditionalRiskScore().isEmpty()) {
			return target;
		}

		if (target == null) {
			target = new TrnRiskAnalysis();
		}

		//Should only be adding scores with a value
		for (AdditionalRiskModelScore additionalScore : source.getAdditionalRiskScore()) {
			// Each kept score is rebuilt as a new object and its code lists are copied item by
			// item, so later edits to the source lists don't change the target.
			if (additionalScore.getScoreValue() != null && additionalScore.getScoreIssuer() != null) {
				AdditionalRiskModelScore additionalRiskModelScore = new AdditionalRiskModelScore();
				additionalRiskModelScore.setScoreValue(additionalScore.getScoreValue());
				additionalRiskModelScore.setScoreIssuer(additionalScore.getScoreIssuer());
				additionalRiskModelScore.setModelIdent(additionalScore.getModelIdent());
				additionalRiskModelScore.setModelDescription(additionalScore.getModelDescription());
				additionalRiskModelScore.setModelExecutionStatus(additionalScore.getModelExecutionStatus());
				for (String conditionCode : additionalScore.getConditionCode()) {
					additionalRiskModelScore.getConditionCode().add(conditionCode);
				}
				for (String reasonCode : additionalScore.getReasonCode()) {
					additionalRiskModelScore.getReasonCode().add(reasonCode);
				}
				target.getAdditionalRiskScore().add(additionalRiskModelScore);
			}
		}

		return target;
	}

	public static TrnRiskAnalysis updateLinkedWithOrigRecommendedDisposition(TrnRiskAnalysis source, TrnRiskAnalysis target) {

		if (source == null) {
			return target;
		}
		if (source.getRecommendedDisposition() != null) {
			if (target == null) {
				target = new TrnRiskAnalysis();
			}
			target.setLinkedTrnOriginalDisposition(source.getRecommendedDisposition());
			return target;
		}

		return target;
	}

	/**
	 * Carries a linked disposition forward unchanged. Unlike the method above, it reads
	 * LinkedTrnOriginalDisposition rather than RecommendedDisposition; a null value leaves the
	 * target as it is.
	 */
	public static TrnRiskAnalysis updateLinkedWithLinkedDisposition(TrnRiskAnalysis source, TrnRiskAnalysis target) {
		if (source == null) {
			return target;
		}
		if (source.getLinkedTrnOriginalDisposition() != null) {
			if (target == null) {
				target = new TrnRiskAnalysis();
			}
			target.setLinkedTrnOriginalDisposition(source.getLinkedTrnOriginalDisposition());
			return target;
		}

		return target;
	}

}
