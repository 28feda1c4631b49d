/*
 * Response object that wraps one ComplaintBillsInfo in the detail field, on top of what
 * ResponseJson itself carries.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

import com.ralmenix.communitystaff.uums.response.ResponseJson;

public class ComplaintDetails extends ResponseJson {
  private ComplaintBillsInfo detail ;

  
  public ComplaintBillsInfo getDetail() {
		return detail;
	}

	public void setDetail(ComplaintBillsInfo detail) {
		this.detail = detail;
	}
}
