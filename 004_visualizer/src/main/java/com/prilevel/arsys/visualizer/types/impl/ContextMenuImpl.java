/*
 * Keeps menu item labels in a list that is re-sorted in natural string order after every add;
 * getMenu returns that live list.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IContextMenu;

import java.util.ArrayList;
import java.util.Collections;

public class ContextMenuImpl implements IContextMenu{
	private ArrayList<String> cmenu = new ArrayList<String>();

	public ArrayList<String> getMenu(){
		return cmenu;
	}
	
	public void addMenuItem(String MenuItem){
		cmenu.add(MenuItem);
		Collections.sort(cmenu);
	}	
	
	
}
