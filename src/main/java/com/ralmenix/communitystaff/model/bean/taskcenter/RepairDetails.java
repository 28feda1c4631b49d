/*
 * Response object that wraps one RepairBillsInfo in the detail field, on top of what ResponseJson
 * itself carries.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

import com.ralmenix.communitystaff.uums.response.ResponseJson;

public class RepairDetails  extends ResponseJson {
  private RepairBillsInfo detail;

  
	
	public RepairBillsInfo getDetail() {
		return detail;
	}



	public void setDetail(RepairBillsInfo detail) {
		this.detail = detail;
	}
  
}
