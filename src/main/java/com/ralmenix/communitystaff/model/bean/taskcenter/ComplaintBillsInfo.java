/*
 * Models the detail of a complaint bill: the complaint itself, an evaluation remark, an assignment
 * flag and a list of replies. Complaint and Reply share picture, voice and text lists through
 * CommonReplyInfo, and pictures and voices are both stored as PVfile entries. Each reply in
 * replyList is wrapped in a ReplyInfo.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

import java.util.List;

public class ComplaintBillsInfo extends Info {
	private Complaint complaint;// 投诉
	private String evaluateRemark;// 评价
	private int isDistribute;// 是否已指派
	
	private List<ReplyInfo> replyList;

	
  public List<ReplyInfo> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<ReplyInfo> replyList) {
		this.replyList = replyList;
	}

  public Complaint getComplaint() {
		return complaint;
	}

	public void setComplaint(Complaint complaint) {
		this.complaint = complaint;
	}

	public String getEvaluateRemark() {
		return evaluateRemark;
	}

	public void setEvaluateRemark(String evaluateRemark) {
		this.evaluateRemark = evaluateRemark;
	}

	public int getIsDistribute() {
		return isDistribute;
	}

	public void setIsDistribute(int isDistribute) {
		this.isDistribute = isDistribute;
	}
	
	/**
	 * PVfile is a non-static inner class, like the other nested classes here, so an instance needs
	 * an enclosing ComplaintBillsInfo, for example info.new PVfile().
	 */
	public class PVfile{
    private int lengthOfTime;// 时长
    private String fileUrl;
    
    
    
    public int getLengthOfTime() {
			return lengthOfTime;
		}
		public void setLengthOfTime(int lengthOfTime) {
			this.lengthOfTime = lengthOfTime;
		}
		public String getFileUrl() {
			return fileUrl;
		}
		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}
  }
	
	/**
	 * CommonReplyInfo is package-private, yet its getters can be reached through the public
	 * Complaint and Reply subclasses, which each add only one timestamp string.
	 */
	class CommonReplyInfo{
	  private List<PVfile> pics;// 图片
	  private List<PVfile> voices;// 音频
	  private List<String> contents;// 内容
	  
		
		
		public List<PVfile> getPics() {
			return pics;
		}
		public void setPics(List<PVfile> pics) {
			this.pics = pics;
		}
		public List<PVfile> getVoices() {
			return voices;
		}
		public void setVoices(List<PVfile> voices) {
			this.voices = voices;
		}
		public List<String> getContents() {
			return contents;
		}
		public void setContents(List<String> contents) {
			this.contents = contents;
		}
		
	}

  public class Complaint extends CommonReplyInfo {
    
  	private String complaintTime;
  	
  	
		public String getComplaintTime() {
			return complaintTime;
		}
		public void setComplaintTime(String complaintTime) {
			this.complaintTime = complaintTime;
		}
  }
  
  public class Reply extends CommonReplyInfo {
    private String replyTime;

		public String getReplyTime() {
			return replyTime;
		}
		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}
  }
  
  
  /**
   * ReplyInfo adds one level of wrapping, so a reply's content is read as
   * getReplyList().get(i).getReply().
   */
  public class ReplyInfo{
    private Reply reply;


		public Reply getReply() {
			return reply;
		}


		public void setReply(Reply reply) {
			this.reply = reply;
		}
	    
	  
  }
  

}
