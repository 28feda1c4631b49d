/*
 * Plain holder for one repair bill: its id, state code, household address, remark, record and
 * promised times, icon URL, refund and assignment states, and service type id.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

public class RepairsBill {
	private String id;
	/**1接收 2拒绝 3执行中 4 待补录 5 待评论（已完成）*/
	private String currentState;
	private String householdAddress;
	private String serviceRemark;
	private String recordTime;
	private String iconUrl;
	private String promissoryTime;
	/**
	 * Unlike currentState, the refund and assignment states are ints, and they default to 0 when
	 * never set.
	 */
	private int refoundState;
	private int isDistribute;
	private String serviceTypeId;
	
	public String getServiceTypeId() {
		return serviceTypeId;
	}
	public void setServiceTypeId(String serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}
	
	/**
	 * Times are kept as unparsed strings, so any formatting or ordering is left to the caller.
	 */
	public String getPromissoryTime() {
		return promissoryTime;
	}
	public void setPromissoryTime(String promissoryTime) {
		this.promissoryTime = promissoryTime;
	}
	public int getIsDistribute() {
		return isDistribute;
	}
	public void setIsDistribute(int isDistribute) {
		this.isDistribute = isDistribute;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getHouseholdAddress() {
		return householdAddress;
	}
	public void setHouseholdAddress(String householdAddress) {
		this.householdAddress = householdAddress;
	}
	public String getServiceRemark() {
		return serviceRemark;
	}
	public void setServiceRemark(String serviceRemark) {
		this.serviceRemark = serviceRemark;
	}
	/**
	 * The state codes 1 to 5 are held as strings, so compare against "1" through "5" rather than
	 * ints. The value is null if it was never set.
	 */
	public String getCurrentState() {
		return currentState;
	}
	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public int getRefoundState() {
		return refoundState;
	}
	public void setRefoundState(int refoundState) {
		this.refoundState = refoundState;
	}
	
	
}
