/*
 * Response object for a complaint reply: an id, a reply remark and a list of FileInfo attachments.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

import com.ralmenix.communitystaff.uums.response.ResponseJson;

import java.util.List;

public class ComplaintReply extends ResponseJson {
  private String id;
  private String replyRemark;
  /**
   * The attachment list has no initial value, so it stays null until setList is called.
   */
  private List<FileInfo> list;
  
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getReplyRemark() {
		return replyRemark;
	}
	
	public void setReplyRemark(String replyRemark) {
		this.replyRemark = replyRemark;
	}
	
	public List<FileInfo> getList() {
		return list;
	}
	
	public void setList(List<FileInfo> list) {
		this.list = list;
	}
  
  
}
