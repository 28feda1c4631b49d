/*
 * Holds bill counts for three categories: all service bills, repair bills and complaint bills.
 * Each category is a BillBean that breaks its count down by state, and the whole object is a
 * ResponseJson subclass so it can be returned as a response.
 */
package com.ralmenix.communitystaff.model.bean.personalcenter;

import com.ralmenix.communitystaff.uums.response.ResponseJson;

public class BillStatistics extends ResponseJson{
	/**服务单情况*/
	private BillBean totalCount;
	/**报修单情况*/
	private BillBean repairCount;
	/**投诉单情况*/
	private BillBean complaintCount;
	public BillBean getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(BillBean totalCount) {
		this.totalCount = totalCount;
	}
	public BillBean getRepairCount() {
		return repairCount;
	}
	public void setRepairCount(BillBean repairCount) {
		this.repairCount = repairCount;
	}
	public BillBean getComplaintCount() {
		return complaintCount;
	}
	public void setComplaintCount(BillBean complaintCount) {
		this.complaintCount = complaintCount;
	}
	
	/**
	 * BillBean is a non-static inner class, so every instance is tied to an enclosing
	 * BillStatistics and must be created through one, for example stats.new BillBean().
	 */
	public class BillBean{
		/** 待接收 */
		private String waitConfirm;
		/** 派单中*/
		private String waitingAssign;
		/** 待处理*/
		private String waitingDeal;
		/** 处理中*/
		private String dealing;
		/** 已完成，已评价*/
		private String success;
		/** 已关闭*/
		private String close;
		/** 总数*/
		private String total;
		
		public String getWaitingAssign() {
			return waitingAssign;
		}
		public void setWaitingAssign(String waitingAssign) {
			this.waitingAssign = waitingAssign;
		}
		public String getWaitingDeal() {
			return waitingDeal;
		}
		public void setWaitingDeal(String waitingDeal) {
			this.waitingDeal = waitingDeal;
		}
		public String getDealing() {
			return dealing;
		}
		public void setDealing(String dealing) {
			this.dealing = dealing;
		}
		public String getSuccess() {
			return success;
		}
		public void setSuccess(String success) {
			this.success = success;
		}
		public String getClose() {
			return close;
		}
		public void setClose(String close) {
			this.close = close;
		}
		/**
		 * Counts are kept as strings, so callers that add or compare them must parse them first.
		 * The total is stored as given, not summed here from the per-state fields.
		 */
		public String getTotal() {
			return total;
		}
		public void setTotal(String total) {
			this.total = total;
		}
		public String getWaitConfirm() {
			return waitConfirm;
		}
		public void setWaitConfirm(String waitConfirm) {
			this.waitConfirm = waitConfirm;
		}
		
		
	}
}
