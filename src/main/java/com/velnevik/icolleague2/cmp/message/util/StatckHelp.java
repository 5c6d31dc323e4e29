/*
 * Keeps a list-backed stack whose top is the list's last element: push appends, pop removes the
 * last, getPop only reads it.
 */
package com.velnevik.icolleague2.cmp.message.util;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

public class StatckHelp<E> {

	private List<E> pool = new ArrayList<E>();

	/**
	 * 清除所有
	 * 
	 */
	public void clear() {
		pool.clear();
	}

	/**
	 * 是否为空
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return pool.isEmpty();
	}

	/**
	 * 获取第一个Obj
	 * 
	 * @return
	 */
	public E getTopObjcet() {
		// Index 0 is the bottom, the earliest pushed element, not the top that pop and getPop use.
		return isEmpty() ? null : pool.get(0);
	}
	/**
	 * 出栈obj
	 * @return
	 */
	public E pop(){
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		return pool.remove(pool.size() - 1);
	}
	
	/**
	 * 查看栈顶Obj，不出栈
	 * @return
	 */
	public E getPop(){
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		return pool.get(pool.size() - 1);
	}
	
	public void push(E e) {
		if (pool != null) {
			pool.add(e);
		}
	}

	/**
	 * 栈长度 
	 * @return
	 */
	public int getStatckSize() {
		// An empty stack throws instead of returning 0, so callers check isEmpty first.
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		return pool.size();
	}
	
}
