/*
 * Holds a survey id string and a list of integer thirdIds.
 */
package com.drarolia.android.vo;

import java.util.List;

/**
 * [问卷分享VO ]
 */

public class ShareSurveyVO {
	public List<Integer> thirdIds;
	public String surveyId;
}
