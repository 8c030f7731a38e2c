/*
 * Carries three free-text fields about a live session: schedule, speaker and description. Each
 * field is set and read independently, with no checks or defaults, and the class is Serializable.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * Description:直播信息
 * 
 */
public class LiveInfo implements Serializable {
	/**
	 * Fixed version id, so serialized instances stay readable as long as it is unchanged.
	 */
	private static final long serialVersionUID = -1275872732804371918L;
	// 日程信息
	private String scheduleInfo;
	// 主讲人信息
	private String speakerInfo;
	// 描述
	private String description;

	public String getScheduleInfo() {
		return scheduleInfo;
	}

	public void setScheduleInfo(String scheduleInfo) {
		this.scheduleInfo = scheduleInfo;
	}

	public String getSpeakerInfo() {
		return speakerInfo;
	}

	public void setSpeakerInfo(String speakerInfo) {
		this.speakerInfo = speakerInfo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Unset fields appear as "null" in the output.
		return "LiveInfo [scheduleInfo=" + scheduleInfo + ", speakerInfo="
				+ speakerInfo + ", description=" + description + "]";
	}

}
