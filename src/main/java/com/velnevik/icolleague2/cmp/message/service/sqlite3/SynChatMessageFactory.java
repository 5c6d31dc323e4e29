/*
 * Converts chat sync state between a cursor row, a SynChatMessageVo and the IcolleagueProtocol
 * SynChatMessage built for sending over the network. It maps the chat id and the last action time
 * through both steps, and the list form converts each value object in order.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.Cursor;

import com.velnevik.icolleague2.cmp.message.service.vo.SynChatMessageVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;
import java.util.List;

public class SynChatMessageFactory {
	
	private static SynChatMessageFactory instance;
	
	private SynChatMessageFactory(){
		
	}
	
	/**
	 * Lazily created single instance, guarded by the class lock.
	 */
	public synchronized static SynChatMessageFactory getInstance(){
		if(instance == null){
			instance = new SynChatMessageFactory();
		}
		return instance;
	}
	
	/**
	 * Expects the chat id in column 0 and the last action time, read as a long, in column 1.
	 */
	public SynChatMessageVo setSynChatMessageVo(Cursor cursor){
		SynChatMessageVo synChatMessageVo = new SynChatMessageVo();
		synChatMessageVo.setChatId(cursor.getString(0));
		synChatMessageVo.setMessageLastAction(cursor.getLong(1));
		return synChatMessageVo;
	}
	
	/**
	 * Copies the same two fields into a new builder and builds one immutable message.
	 */
	public IcolleagueProtocol.SynChatMessage setSynChatMessage(SynChatMessageVo synChatMessageVo){
		IcolleagueProtocol.SynChatMessage.Builder synChatMessageBuilder = IcolleagueProtocol.SynChatMessage.newBuilder();
		synChatMessageBuilder.setChatId(synChatMessageVo.getChatId());
		synChatMessageBuilder.setLastAction(synChatMessageVo.getMessageLastAction());
		return synChatMessageBuilder.build();
	}
	
	/**
	 * Returns one message for each value object, in input order; an empty input gives an empty
	 * list.
	 */
	public List<IcolleagueProtocol.SynChatMessage> setSynChatMessageList(List<SynChatMessageVo> synChatMessageVoList){
		List<IcolleagueProtocol.SynChatMessage> synChatMessageList = new ArrayList<>();
		for(SynChatMessageVo synChatMessageVo : synChatMessageVoList){
			synChatMessageList.add(setSynChatMessage(synChatMessageVo));	
		}
		return synChatMessageList;
	}
}
