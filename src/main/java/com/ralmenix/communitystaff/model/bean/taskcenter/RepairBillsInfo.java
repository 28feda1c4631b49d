/*
 * Models the detail of a repair bill on top of Info. It holds pricing (a total, service and
 * fill-up amounts, and a free flag), the promised time, the evaluation, assignment, refund and
 * fill-up states, and the property company name. It also holds a list of Fillup records, each
 * describing one fill-up entry.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

import java.io.Serializable;
import java.util.List;

public class RepairBillsInfo extends Info{
	/**
	 * The total is a String while servicePrice and fillupPrice are doubles, so combining them
	 * needs parsing. This class never computes allPrice from the other two.
	 */
	private String allPrice;//总费用
	/**
	 * The flags and states here are plain ints, so each reads 0 until its setter is called.
	 */
	private int isFree;// 是否免费
	private double fillupPrice;
	private double servicePrice;// 报修费用
	private String promissoryTime;//履约时间
	private String evaluateRemark;
	private String serviceName;// 服务单名称
	private int isDistribute;// 是否已指派
	private int refoundState;// 返还状态
	private int fillupState;// 补录状态
	/**
	 * The list is null until set. Each record's amount, fillPrice, is a String, unlike the double
	 * fillupPrice above.
	 */
	private List<Fillup> fillupList;//补录信息
	private String propertyName;// 物业公司名称
	private String serviceRemark;// 服务单备注
	

	public String getAllPrice() {
		return allPrice;
	}

	public void setAllPrice(String allPrice) {
		this.allPrice = allPrice;
	}

	public String getServiceRemark() {
		return serviceRemark;
	}
	
	public void setServiceRemark(String serviceRemark) {
		this.serviceRemark = serviceRemark;
	}
	
	public String getPromissoryTime() {
		return promissoryTime;
	}

	public void setPromissoryTime(String promissoryTime) {
		this.promissoryTime = promissoryTime;
	}

	public String getEvaluateRemark() {
		return evaluateRemark;
	}
	
	public void setEvaluateRemark(String evaluateRemark) {
		this.evaluateRemark = evaluateRemark;
	}
	
	public int getFillupState() {
		return fillupState;
	}
	
	public void setFillupState(int fillupState) {
		this.fillupState = fillupState;
	}
	
	public int getIsDistribute() {
		return isDistribute;
	}
	
	public void setIsDistribute(int isDistribute) {
		this.isDistribute = isDistribute;
	}
	
	public List<Fillup> getFillupList() {
		return fillupList;
	}
	
	public void setFillupList(List<Fillup> fillupList) {
		this.fillupList = fillupList;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public double getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(double servicePrice) {
		this.servicePrice = servicePrice;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getRefoundState() {
		return refoundState;
	}

	public void setRefoundState(int refoundState) {
		this.refoundState = refoundState;
	}

	public double getFillupPrice() {
		return fillupPrice;
	}

	public void setFillupPrice(double fillupPrice) {
		this.fillupPrice = fillupPrice;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	/**
	 * Fillup is a non-static inner class, so it holds a reference to its enclosing RepairBillsInfo
	 * and is created through one, for example info.new Fillup().
	 */
	public class Fillup  implements Serializable{
    /**
     * The fixed serial version keeps serialized Fillup data readable after compatible edits to the
     * class. Changing the value makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 6812376116089620990L;
    
    private String name;
    private String title;// 标题
    private String detailRemark;
    private String recordTime;
    /**
     * The type is an int code; this class defines no named values for it.
     */
    private int type;// 类型
    private String fillPrice;
    
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDetailRemark() {
			return detailRemark;
		}
		public void setDetailRemark(String detailRemark) {
			this.detailRemark = detailRemark;
		}
		public String getRecordTime() {
			return recordTime;
		}
		public void setRecordTime(String recordTime) {
			this.recordTime = recordTime;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getFillPrice() {
			return fillPrice;
		}
		public void setFillPrice(String fillPrice) {
			this.fillPrice = fillPrice;
		}
		
    
  }

}
