/*
 * Converts chat members among several forms: protocol ChatMember messages and
 * OfficeAccountChatMember beans become ChatMemberEntity objects, entities become ContentValues for
 * SQLite writes, and Cursor rows become either ChatMemberEntity or ChatMemberVo. Integer level and
 * active codes are mapped to enums by paired helpers, one set for the entity enums and one for the
 * model enums, with identical tables. The factory keeps no state beyond its lazily created
 * singleton.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.message.model.ActiveStatus;
import com.velnevik.icolleague2.cmp.message.model.ChatMemberVo;
import com.velnevik.icolleague2.cmp.message.model.MemberLevel;
import com.velnevik.icolleague2.cmp.message.service.bean.OfficeAccountChatMember;
import com.velnevik.icolleague2.cmp.message.service.entity.ActiveEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MemberEntityLevel;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberFactory {
	private static ChatMemberFactory instance;
	
	private ChatMemberFactory(){
		
	}
	
	public static synchronized ChatMemberFactory getInstance(){
		if(instance==null){
			instance=new ChatMemberFactory();
		}
		return instance;
	}
	
	
	/**
	 * Writes every column unconditionally, nulls included; the outer flag read back at cursor
	 * column 5 is not among these values. Level and active status must be non-null or getValue()
	 * throws.
	 */
	public ContentValues setMemberContentValues(ChatMemberEntity memberEntity){
		ContentValues values=new ContentValues();
		values.put("chat_id", memberEntity.getChatId());
		values.put("contact_id", memberEntity.getContactId());
		values.put("member_level", memberEntity.getLevel().getValue());
		values.put("active_status", memberEntity.getActiveStatus().getValue());
		values.put("last_action", memberEntity.getLastAction());
		values.put("user_name", memberEntity.getUserName());
		return values;
	}
	
	/**
	 * Positional read: chat id, contact id, level code, active code, last action, outer flag (only
	 * 1 means true) and user name, in that order.
	 */
	public ChatMemberEntity buildChatMemberEntity(Cursor cursor){
		ChatMemberEntity entity=new ChatMemberEntity();
		entity.setChatId(cursor.getString(0));
		entity.setContactId(cursor.getString(1));
		entity.setLevel(getEntityLevel(cursor.getInt(2)));
		entity.setActiveStatus(getActiveStatus(cursor.getInt(3)));
		entity.setLastAction(cursor.getLong(4));
        entity.setOuter(cursor.getInt(5) == 1);
		entity.setUserName(cursor.getString(6));
		return entity;
	}
	
	/**
	 * Same column order as above, filling the model VO; column 6 goes into contactName.
	 */
	public ChatMemberVo buildChatMemberVo(Cursor cursor){
		ChatMemberVo entity=new ChatMemberVo();
		entity.setChatId(cursor.getString(0));
		entity.setContactId(cursor.getString(1));
		entity.setLevel(getEntityLevel2(cursor.getInt(2)));
		entity.setActiveStatus(getActiveStatus2(cursor.getInt(3)));
		entity.setLastAction(cursor.getLong(4));
        entity.setOuter(cursor.getInt(5) == 1);
		entity.setContactName(cursor.getString(6));
		return entity;
	}
	
	/**
	 * getIsOuter() of 1 marks an outer member and any other value does not; the raw active number
	 * goes through getActiveStatus, so unknown values become OUT.
	 */
	public ChatMemberEntity buildChatMemberEntity(IcolleagueProtocol.ChatMember chatMember){
		ChatMemberEntity entity=new ChatMemberEntity();
		entity.setChatId(chatMember.getChatId());
		entity.setContactId(chatMember.getUserId());
		entity.setLastAction(chatMember.getLastAction());
		entity.setLevel(getEntityLevel(chatMember.getMemberLevel().getNumber()));
        entity.setOuter(chatMember.getIsOuter() == 1);
		entity.setActiveStatus(getActiveStatus(chatMember.getActiveStatus()));
		entity.setUserName(chatMember.getUserName());
		return entity;
	}
	
	/**
	 * Office-account members always get NORMAL status; last action and outer flag are not set.
	 */
	public ChatMemberEntity buildChatMemberEntity(OfficeAccountChatMember chatMember){
		ChatMemberEntity entity=new ChatMemberEntity();
		entity.setChatId(chatMember.chatId);
		entity.setContactId(chatMember.userId);
		entity.setLevel(getEntityLevel(chatMember.memberLevel));
		entity.setUserName(chatMember.userName);
		entity.setActiveStatus(ActiveEntityStatus.NORMAL);
		return entity;
	}
	
	/**
	 * One entity per input member, in input order; an empty list gives an empty list and a null
	 * list throws.
	 */
	public List<ChatMemberEntity> buildChatMemberEntityList(List<IcolleagueProtocol.ChatMember> chatMemberList){
		List<ChatMemberEntity> chatMemberEntityList=new ArrayList<ChatMemberEntity>();
		for (IcolleagueProtocol.ChatMember chatMember : chatMemberList) {
			ChatMemberEntity buildChatMemberEntity = buildChatMemberEntity(chatMember);
			chatMemberEntityList.add(buildChatMemberEntity);
		}
		
		return chatMemberEntityList;
	}
	
	public List<ChatMemberEntity> buildOfficeAccountChatMemberEntityList(List<OfficeAccountChatMember> chatMemberList){
		List<ChatMemberEntity> chatMemberEntityList=new ArrayList<ChatMemberEntity>();
		for (OfficeAccountChatMember chatMember : chatMemberList) {
			ChatMemberEntity buildChatMemberEntity = buildChatMemberEntity(chatMember);
			chatMemberEntityList.add(buildChatMemberEntity);
		}
		
		return chatMemberEntityList;
	}
	
	
	/**
	 * 1 OWNER, 2 ADMIN; 3 and any other value, e.g. 0, become LEAGUER, so the result is never
	 * null.
	 */
	public MemberEntityLevel getEntityLevel(int value){
		MemberEntityLevel level=null;
		switch (value) {
		case 1:
			level=MemberEntityLevel.OWNER;
			break;
		case 2:
			level=MemberEntityLevel.ADMIN;
			break;
		case 3:
			level=MemberEntityLevel.LEAGUER;
			break;
		default:
			level=MemberEntityLevel.LEAGUER;
			break;
		}
		return level;
	}
	
	/**
	 * Same table as getEntityLevel, into the model MemberLevel.
	 */
	public MemberLevel getEntityLevel2(int value){
		MemberLevel level=null;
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
	
	/**
	 * Only 1 means NORMAL; 0 and every other value, e.g. 2, give OUT.
	 */
	public ActiveEntityStatus getActiveStatus(int value){
		ActiveEntityStatus status=null;
		switch (value) {
		case 0:
			status=ActiveEntityStatus.OUT;
			break;
		case 1:
			status=ActiveEntityStatus.NORMAL;
			break;
		default:
			status=ActiveEntityStatus.OUT;
			break;
		}
		return status;
	}

	/**
	 * Model-enum twin of getActiveStatus with the same table.
	 */
	public ActiveStatus getActiveStatus2(int value){
		ActiveStatus status=null;
		switch (value) {
		case 0:
			status=ActiveStatus.OUT;
			break;
		case 1:
			status=ActiveStatus.NORMAL;
			break;
		default:
			status=ActiveStatus.OUT;
			break;
		}
		return status;
	}
	
}
