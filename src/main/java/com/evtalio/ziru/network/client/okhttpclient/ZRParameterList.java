/*
 * Keeps request parameters in insertion order as an ArrayList of DFParameter, built through the
 * static factories and the chainable with(), for example create().with("a", 1).with("b", "x").
 * Name lookups compare exactly and stop at the first match, so duplicate names are allowed but
 * contains, getValue and remove(String) see only the earliest one.
 */
package com.evtalio.ziru.network.client.okhttpclient;

import java.util.ArrayList;
import java.util.List;

public class ZRParameterList extends ArrayList<DFParameter> {
	
	private static final long	serialVersionUID	= 3668948424416187047L;
	
	private ZRParameterList() { }
	

	public static final ZRParameterList create() {
		return new ZRParameterList();
	}
	
	
	public static final ZRParameterList createWith(String name, Object value) {
		return new ZRParameterList().with(name, value);
	}

	public final ZRParameterList with(String name, Object value) {
		add(name,value);
		return this;
	}

	public final Boolean add(String name, Object value) {
		return add(new DFParameter(name, value));
	}


	public final boolean contains(String name){
		for (DFParameter parameter:ZRParameterList.this) {

			if(parameter.name.equals(name)){
				return true;
			}

		}
		return false;
	}

	public Object getValue(String name){
		for (DFParameter parameter:ZRParameterList.this) {

			if(parameter.name.equals(name)){
				return parameter.value;
			}

		}
		return null;
	}


	public void remove(String name){
		for (DFParameter parameter:ZRParameterList.this) {
			if(parameter.name.equals(name)){
				remove(parameter);
				// Stopping right after the removal keeps the for-each loop from advancing over a
				// modified list, which would throw ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * 在提交的参数中获取名称以特定前缀开头的字段并移除该字段
	 *
	 * @param name
	 * 			字段名称的前缀
	 */

	public void removeContains(String name){
		List<DFParameter> arrayList = new ArrayList<DFParameter>();
		for (DFParameter parameter:ZRParameterList.this) {
			if(parameter.name.startsWith(name)){
				arrayList.add(parameter);
			}
		}

		for (DFParameter parameter : arrayList) {
			ZRParameterList.this.remove(parameter);
		}
	}

}
