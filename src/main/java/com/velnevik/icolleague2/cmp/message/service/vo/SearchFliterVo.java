/*
 * Turns four chat-kind flags into a SQL filter and groups search hits for display. toSelection
 * writes one "?" placeholder for each enabled flag, and toSelectionArg returns the matching chat
 * type values. getGroupList builds one header per enabled flag. All three follow the same order:
 * group, discuss, private, public. getChildList takes matching messages, counts them per chat,
 * loads each chat room, and files one summary row per chat under its chat type value.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFliterVo {
	private boolean searchGroup;// 群组
	private boolean searchDiscuss;// 讨论
	private boolean searchPrivate;// 私聊
	private boolean searchPublic;// 公众号

	public SearchFliterVo(boolean searchGroup, boolean searchDiscuss, boolean searchPrivate, boolean searchPublic) {
		super();
		this.searchGroup = searchGroup;
		this.searchDiscuss = searchDiscuss;
		this.searchPrivate = searchPrivate;
		this.searchPublic = searchPublic;
	}

	public boolean isSearchGroup() {
		return searchGroup;
	}

	public boolean isSearchDiscuss() {
		return searchDiscuss;
	}

	public boolean isSearchPrivate() {
		return searchPrivate;
	}

	public boolean isSearchPublic() {
		return searchPublic;
	}

	public String toSelection(){
		StringBuilder builder=new StringBuilder();

		// Example: with only searchGroup and searchPrivate true, type becomes "?,?,". The last
		// comma is at index 3, so "?,?" is kept and the result is " and ( chat_type in (?,?))".
		builder.append(" and (");
		builder.append(" chat_type in (");
		StringBuilder type=new StringBuilder();
		if(searchGroup){
			type.append("?,");
		}
		if(searchDiscuss){
			type.append("?,");
		}
		if(searchPrivate){
			type.append("?,");
		}
		if(searchPublic){
			type.append("?,");
		}
		String s = type.toString();
		// With every flag false the string is empty and lastIndexOf returns -1, so the list is left
		// empty.
		int i = s.lastIndexOf(",");
		String where=i<0?s:s.substring(0,i);
		builder.append(where);
		builder.append("))");
		return builder.toString();
	}
	/**
	 * The values must line up one-to-one with the placeholders from toSelection. Both methods
	 * check the flags in the same order, so reordering one without the other binds the wrong chat
	 * types.
	 */
	public ArrayList<String> toSelectionArg(){
		ArrayList<String> arrayList=new ArrayList<String>();
        if(searchGroup){
        	arrayList.add(String.valueOf(ChatEntityType.COLLEAGUE.getValue()));
		}
        if(searchDiscuss){
        	arrayList.add(String.valueOf(ChatEntityType.DISCUSS.getValue()));
		}
        if(searchPrivate){
        	arrayList.add(String.valueOf(ChatEntityType.PRIVATE.getValue()));
		}
        if(searchPublic){
        	arrayList.add(String.valueOf(ChatEntityType.SUBSCRIBE.getValue()));
		}
		return arrayList;
	}
	
	/**
	 * Returns a new list on each call. Its size equals the number of true flags.
	 */
	public ArrayList<SearchListGroupUiVo> getGroupList(){
		ArrayList<SearchListGroupUiVo> groupArray=new ArrayList<SearchListGroupUiVo>();
		if(searchGroup){
			groupArray.add(new SearchListGroupUiVo("同事群", ChatEntityType.COLLEAGUE));
		}
		if(searchDiscuss){
			groupArray.add(new SearchListGroupUiVo("讨论组", ChatEntityType.DISCUSS));
		}
		if(searchPrivate){
			groupArray.add(new SearchListGroupUiVo("私聊", ChatEntityType.PRIVATE));
		}
		if(searchPublic){
			groupArray.add(new SearchListGroupUiVo("公众号", ChatEntityType.SUBSCRIBE));
		}
		return groupArray;
	}
	
	public HashMap<Integer, ArrayList<SearchListItemUiVo>> getChildList(ArrayList<MessageUiVo> messageUiVos){
		getGroupList();
		HashMap<Integer, ArrayList<SearchListItemUiVo>> childArray=new HashMap<Integer, ArrayList<SearchListItemUiVo>>();
		ArrayList<SearchListItemUiVo> searchListItemUiVos=new ArrayList<SearchListItemUiVo>();
		HashMap<String, ArrayList<SearchListItemUiVo>> hashMap=new HashMap<String, ArrayList<SearchListItemUiVo>>();

		// First pass: makes an item for each message and gathers the items into a list per chat
		// id. Only the size of each list is used later.
		for (MessageUiVo vo:messageUiVos){
			SearchListItemUiVo searchListItemUiVo=new SearchListItemUiVo("",vo.getTitle(),vo.getChatType().getVlaue(),vo.getContent());
			searchListItemUiVo.setMessageId(vo.getMessageId());
			if(hashMap.get(vo.getChatId())==null){
				ArrayList<SearchListItemUiVo> list=new ArrayList<SearchListItemUiVo>();
				list.add(searchListItemUiVo);
				hashMap.put(vo.getChatId(),list);
			}else{
				ArrayList<SearchListItemUiVo> chatidVos = hashMap.get(vo.getChatId());
				chatidVos.add(searchListItemUiVo);
				hashMap.put(vo.getChatId(),chatidVos);
			}
		}

		// Runs one chat-room query per distinct chat id. The order follows HashMap key order,
		// which is unspecified. A chat with 3 hits gets the content "【3】条相关聊天记录".
		for(String chatId:hashMap.keySet()){
			ChatRoomVo chatRoomVo=ChatDBUtil.getInstance().queryChatRoomById(chatId);
			String content="【" + hashMap.get(chatId).size() + "】条相关聊天记录";
			SearchListItemUiVo searchListItemUiVo=new SearchListItemUiVo("",chatRoomVo.getTitle(),chatRoomVo.getChatType().getVlaue(),content);
                searchListItemUiVo.setChatId(chatRoomVo.getChatId());
                searchListItemUiVo.setChatRoomVo(chatRoomVo);
				searchListItemUiVos.add(searchListItemUiVo);
		}

		// Second pass: files each summary under its chat type value as parent. Only types that had
		// hits get a key.
		for(SearchListItemUiVo vo:searchListItemUiVos){
			if(childArray.get(vo.getParent())==null){
				ArrayList<SearchListItemUiVo> list=new ArrayList<SearchListItemUiVo>();
				list.add(vo);
				childArray.put(vo.getParent(), list);
			}else{
				ArrayList<SearchListItemUiVo> list = childArray.get(vo.getParent());
				list.add(vo);
				childArray.put(vo.getParent(), list);
			}
		}
		return childArray;
	}
}
