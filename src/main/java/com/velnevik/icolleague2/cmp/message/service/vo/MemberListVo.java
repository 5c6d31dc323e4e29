/*
 * Row model for a chat member holding id, name, image, department and level. Sorting a list of
 * these uses compareTo, which orders members by their level's numeric value.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.model.MemberLevel;

public class MemberListVo implements Comparable<MemberListVo>{

	private String memberId;
	private String memberName;
	private String memberImg;
	private String memberDept;
	
	private MemberLevel level;

	public MemberListVo(String memberId, String memberName, String memberImg,String memberDept,
			MemberLevel level) {
		super();
		this.memberId = memberId;
		this.memberName = memberName;
		this.memberImg = memberImg;
		this.memberDept = memberDept;
		this.level = level;
	}

	public MemberListVo() {
		super();
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getMemberImg() {
		return memberImg;
	}

	public MemberLevel getLevel() {
		return level;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setMemberImg(String memberImg) {
		this.memberImg = memberImg;
	}

	public void setLevel(MemberLevel level) {
		this.level = level;
	}

	public String getMemberDept() {
		return memberDept;
	}

	public void setMemberDept(String memberDept) {
		this.memberDept = memberDept;
	}
	/**
	 * Maps a stored int to a level: 1 gives OWNER, 2 gives ADMIN, and 3 or any other value, such
	 * as 0 or 4, gives LEAGUER. It neither reads nor changes this object's own level field.
	 */
	public  MemberLevel getEntityLevel(int value) {
		MemberLevel  level;
		switch (value) {
		  case 1:
			  level=MemberLevel.OWNER;
		    break;
		  case 2:
			  level=MemberLevel.ADMIN;
			    break;
		  case 3:
			  level=MemberLevel.LEAGUER;
			    break;
		  default:
			  level=MemberLevel.LEAGUER;
		    break;
		}
		return level;
		
	}

	
	
	@Override
	/**
	 * 升序排
	 */
	public int compareTo(MemberListVo another) {
		// Both members need a non-null level, or getLevel().getValue() throws
		// NullPointerException. For example, with values 1 and 3 the result is negative, so the
		// value-1 member sorts first.
		Integer thisVal= getLevel().getValue();
		Integer anotherVal=another.getLevel().getValue();
		return thisVal.compareTo(anotherVal);
	}

}
