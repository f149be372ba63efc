/*
 * Computes and stores a wound score. calculateScoreValue adds base points, assessment values,
 * necrotic and granulation points, and wound-size points from the app-wide PictureVO.
 * calculateScoreName, calculateScoreKey and calculateScoreColor then place a total into one of
 * four bands: up to 20, 21 to 30, 31 to 40, and above 40. Each calculate step that stores a result
 * also refreshes the timestamp. Necrotic and granulation use -1 as "unset", and their getters fall
 * back to 1 and 5.
 */
package com.miviza.wounddesk.android.vo;

import android.app.Activity;
import android.content.res.Resources;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.DateTimeUtils;
import com.miviza.wounddesk.android.utils.LogUtils;

public class ScoreVO
{
	private static final String	TAG			= LogUtils.makeLogTag(ScoreVO.class);
	private long				timestamp;
	/**
	 * -1 means no score has been stored yet.
	 */
	private int					scoreValue			= -1;
	private String				scoreName			= null;
	private String				scoreKey			= null;
	private int					granulationValue	= -1;
	private int					necroticAmongValue	= -1;
	
	public ScoreVO() {}
	
	public ScoreVO(long timestamp, int value, String name, String key)
	{
		this.timestamp = timestamp;
		this.scoreValue = value;
		this.scoreName = name;
		this.scoreKey = key;
	}
	
	/**
	 * Resets scoreValue to 0, not -1, so isFinished no longer tests the same thing after a clear.
	 * Granulation and necrotic values return to unset.
	 */
	public void clearData()
	{
		this.timestamp = 0;
		this.scoreValue = 0;
		this.scoreName = null;
		this.scoreKey = null;
		this.granulationValue = -1;
		this.necroticAmongValue = -1;
	}
	
	public boolean isFinished()
	{
		// Turns true once a score other than -1 and a name are both stored. The name is set by
		// calculateScoreName or setScoreName, so scoring alone is not enough.
		if (this.timestamp != -1 && this.scoreValue != -1 && this.scoreName != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public int calculateWoundSizeValue(double value)
	{
		// Maps area to points: up to 4 gives 1, up to 16 gives 2, up to 36 gives 3, up to 80 gives
		// 4, and above 80 gives 5. Zero or negative keeps 1. For example, 20.0 falls in the third
		// band and gives 3.
		int result = 1;
		if (value > 0.0 && value <= 4.0) result = 1;
		else if (value > 4.0 && value <= 16.0) result = 2;
		else if (value > 16.0 && value <= 36.0) result = 3;
		else if (value > 36.0 && value <= 80.0) result = 4;
		else if (value > 80.0) result = 5;
		LogUtils.LOGD(TAG, "-   WoundScore ==> " + result);
		
		return result;
	}
	
	/**
	 * Starts from 10, adds each positive assessment value, maps index 4 (necrotic amount) and
	 * index 10 (granulation) to 1-5 points, then adds the wound size points from the current
	 * PictureVO. Example: all other values 0, necrotic 0 gives 1, granulation 0 gives 5, size 10.0
	 * gives 2, total 18. Stores the result and the timestamp as a side effect.
	 */
	public int calculateScoreValue(AssessmentVO a)
	{
		// -- calculate value based on selected parameters
		LogUtils.LOGD(TAG, "-   assessments: " + a.toString());
		
		// --- get assessment array
		long[] data = a.getAssessmentValues();
		
		// --- base points before adding the assessment values
		int value = 10;
		
		// Indexes 4 and 10 always go through their mapping, even when 0. Any other index adds its
		// value only if it is positive, so negatives contribute nothing. With fewer than 11
		// entries the granulation branch never runs, and the stored granulation value is left
		// unchanged.
		for (int i = 0; i < data.length; i++)
		{
			LogUtils.LOGD(TAG, "--- data[" + i + "]: " + data[i]);
			// --- special cases for necrotic amount and granulation
			if (i == 4)
			{
				LogUtils.LOGD(TAG, "-   data[" + i + "] ==> " + data[i]);
				value += calculateNecroticAmongValue(data[i]);
				LogUtils.LOGD(TAG, "-   data[" + i + "] value ==> " + value);
				setNecroticAmongValue(calculateNecroticAmongValue(data[i]));
			}
			else if (i == 10)
			{
				LogUtils.LOGD(TAG, "-   data[" + i + "] ==> " + data[i]);
				value += calculateGranulationValue(data[i]);
				LogUtils.LOGD(TAG, "-   data[" + i + "] value ==> " + value);
				setGranulationValue(calculateGranulationValue(data[i]));
			}
			else if (data[i] > 0)
			{
				LogUtils.LOGD(TAG, "-   data[" + i + "]: " + data[i]);
				value += data[i];
			}
			
			LogUtils.LOGD(TAG, "---");
		}
		
		// --- wound surface dimension
		value += calculateWoundSizeValue(App.getPictureVO().wound_size);
		LogUtils.LOGD(TAG, "-   data[" + (data.length + 1) + "]: " + calculateWoundSizeValue(App.getPictureVO().wound_size));
		
		LogUtils.LOGD(TAG, "*** SCOREVALUE: " + value + " ***");
		
		setScoreValue(value);
		setCompleteTimestamp();
		
		return value;
	}
	
	public String calculateScoreName(int value)
	{
		String result = null;
		
		Resources res = App.getContext().getResources();
		
		// Uses the same four bands as calculateScoreKey and calculateScoreColor. For example, 25
		// selects the mild string, and anything at or below 20 selects minimal.
		if (value < 21)
		{
			result = res.getString(R.string.result_score_minimal);
		}
		else if (value > 20 && value < 31)
		{
			result = res.getString(R.string.result_score_mild);
		}
		else if (value > 30 && value < 41)
		{
			result = res.getString(R.string.result_score_moderate);
		}
		else if (value > 40)
		{
			result = res.getString(R.string.result_score_critical);
		}
		
		setScoreName(result);
		setCompleteTimestamp();
		
		return result;
	}
	
	public String calculateScoreKey(int value)
	{
		String result = null;
		
		Resources res = App.getContext().getResources();
		// The resource array must hold at least four keys; indexes 0 to 3 follow the same bands as
		// the names.
		String[] scoreKeys = res.getStringArray(R.array.score_level_key_arr);
		
		if (value < 21)
		{
			result = scoreKeys[0];
		}
		else if (value > 20 && value < 31)
		{
			result = scoreKeys[1];
		}
		else if (value > 30 && value < 41)
		{
			result = scoreKeys[2];
		}
		else if (value > 40)
		{
			result = scoreKeys[3];
		}
		
		setScoreKey(result);
		setCompleteTimestamp();
		
		return result;
	}
	
	public String calculateScoreColor(Activity activity, int value)
	{
		String result = null;
		
		// Returns hex colour strings and stores nothing, so the timestamp is not touched here.
		if (value < 21)
		{
			// --- minimal
			result = "#22D39C";
		}
		else if (value > 20 && value < 31)
		{
			// --- mild
			result = "#F9BC00";
		}
		else if (value > 30 && value < 41)
		{
			// --- moderate
			result = "#FF8C67";
		}
		else if (value > 40)
		{
			// --- critical
			result = "#EE6D93";
		}
		
		return result;
	}
	
	public long getCompleteTimestamp()
	{
		return this.timestamp;
	}
	
	public void setCompleteTimestamp()
	{
		this.timestamp = DateTimeUtils.getTimestamp();
	}
	
	public int getScoreValue()
	{
		return this.scoreValue;
	}
	
	public void setScoreValue(int value)
	{
		this.scoreValue = value;
	}
	
	public String getScoreName()
	{
		return this.scoreName;
	}
	
	public void setScoreName(String value)
	{
		this.scoreName = value;
	}
	
	public String getScoreKey()
	{
		return this.scoreKey;
	}
	
	public void setScoreKey(String value)
	{
		this.scoreKey = value;
	}
	
	public int getNecroticAmongValue()
	{
		// --- falls back to 1 while no value has been set
		return this.necroticAmongValue != -1 ? this.necroticAmongValue : 1;
	}
	
	public void setNecroticAmongValue(int value)
	{
		this.necroticAmongValue = value;
	}
	
	public int getGranulationValue()
	{
		// --- falls back to 5 while no value has been set
		return this.granulationValue != -1 ? this.granulationValue : 5;
	}
	
	public void setGranulationValue(int value)
	{
		this.granulationValue = value;
	}
	
	public int calculateGranulationValue(long value)
	{
		int result = 1;
		// Inverse scale, where more granulation gives fewer points: 100 gives 2, 50 gives 3, 10
		// gives 4, and 0 gives 5. Values above 100 or below 0 keep 1.
		if (value > 75 && value <= 100)
		{
			result = 2;
		}
		else if (value > 25 && value <= 75)
		{
			result = 3;
		}
		else if (value > 0 && value <= 25)
		{
			result = 4;
		}
		else if (value == 0)
		{
			result = 5;
		}
		
		return result;
	}
	
	public int calculateNecroticAmongValue(long value)
	{
		int result = 1;
		// Rising scale: 0 or negative gives 1, 20 gives 2, 51 gives 3, 60 gives 4, and 90 gives 5.
		if (value > 0 && value <= 25)
		{
			result = 2;
		}
		else if (value > 25 && value <= 51)
		{
			result = 3;
		}
		else if (value > 51 && value <= 76)
		{
			result = 4;
		}
		else if (value > 76)
		{
			result = 5;
		}
		
		return result;
	}
	
	@Override
	public String toString()
	{
		// Prints only the timestamp, value and name; the key and the granulation and necrotic
		// values are left out.
		return ("\n" + this.timestamp + "\n" + this.scoreValue + "\n"
				+ this.scoreName + "\n");
	}
}
