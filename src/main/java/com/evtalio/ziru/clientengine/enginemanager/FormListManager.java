/*
 * Ordered stack of open forms with the bottom form first and the current, visible form last. The
 * view manager pushes, pops and trims this list alongside its fragment transactions.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.util.ArrayList;

public class FormListManager {
	public ArrayList<ZiRuForm> ziRuFormList = new ArrayList<>();

	public void add(ZiRuForm form){
		ziRuFormList.add(form);
	}

	public ZiRuForm get(int index){
		return ziRuFormList.get(index);
	}

	public int size(){
		return ziRuFormList.size();
	}

	public void remove(ZiRuForm newForm){
		ziRuFormList.remove(newForm);
	}

	public ZiRuForm remove(int index){
		return ziRuFormList.remove(index);
	}

	public void removeAll() { ziRuFormList.clear(); }

	/**
	 * 返回当前Form
	 */
	public ZiRuForm getCurrentZiRuForm() {
		// Returns null on an empty list instead of throwing.
		return (ziRuFormList.size()>0) ? ziRuFormList.get(ziRuFormList.size()-1) : null;
	}

	/**
	 * 获取实例化的多页面中的页面Form
	 * 
	 * @param orginUrl 页面地址
	 */
	public ZiRuForm getMutilForms(String orginUrl) {
		ZiRuForm zform = null;
		for (int i = 0; i < this.size(); i++) {
			zform = ziRuFormList.get(i);
			// Returns the lowest-index form whose multi-form url equals orginUrl.
			if (orginUrl.equals(zform.getMutileFormUrls())) {
				return zform;
			}
		}
		return null;
	}

}
