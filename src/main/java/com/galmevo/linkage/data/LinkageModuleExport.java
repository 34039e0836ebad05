/*
 * Copies a LinkageModule into a public form. Each trigger and executive setting becomes a
 * LinkageTriggerExport, and the image path lists are copied; converted entries can then be found
 * by name.
 */
package com.galmevo.linkage.data;

import java.util.ArrayList;

public class LinkageModuleExport {
	
	public static final int DEV_IFDEV = 1;
	public static final int DEV_THENDEV = 2;
	
	public int id;
	public String name;
	public int bgColor;
	public String desc;
	
	public ArrayList<LinkageTriggerExport> triggers;
	public ArrayList<LinkageTriggerExport> executives;
	
	public ArrayList<String> triggerImgPath = new ArrayList<String>();
	public ArrayList<String> executiveImgPath = new ArrayList<String>();
	
	public LinkageModuleExport() {
		
	}
	
	/**
	 * Entries in triggers that are not ModuleTrigger, and entries in executives that are not
	 * ModuleExecutive, are skipped. An export list is null only when the module's list is null.
	 */
	public LinkageModuleExport(LinkageModule inner) throws Exception {
		id = inner.id;
		name = inner.name;
		bgColor = inner.bgColor;
		desc = inner.desc;
		
		if( inner.triggers != null ) {
			triggers = new ArrayList<LinkageTriggerExport>();
			for( BaseModuleSetting trigger : inner.triggers ) {
				if(trigger instanceof ModuleTrigger) {
					ModuleTrigger t = (ModuleTrigger)trigger;
					LinkageTriggerExport e = new LinkageTriggerExport(t);
					triggers.add(e);
				}
			}
		}
		
		if( inner.executives != null ) {
			executives = new ArrayList<LinkageTriggerExport>();
			for( BaseModuleSetting execute : inner.executives ) {
				if( execute instanceof ModuleExecutive) {
					ModuleExecutive e = (ModuleExecutive)execute;
					LinkageTriggerExport et = new LinkageTriggerExport(e);
					executives.add(et);
				}
			}
		}
		
		// The path lists are this object's own ArrayLists filled by addAll, so later changes to
		// the module's lists do not reach the export.
		triggerImgPath.addAll(inner.triggerImgPaths);
		executiveImgPath.addAll(inner.executiveImgPaths);
	}
	
	/**
	 * Returns the first entry with that name. It returns null when nothing matches or the list is
	 * null.
	 */
	public LinkageTriggerExport findTrigger(String name) {
		if(triggers != null) {
			for( LinkageTriggerExport e : triggers ) {
				if(e.name.equals(name)) {
					return e;
				}
			}
		}
		return null;
	}
	
	public LinkageTriggerExport findExecutive(String name) {
		if(executives != null) {
			for( LinkageTriggerExport t : executives ) {
				if(t.name.equals(name)) {
					return t;
				}
			}
		}
		return null;
	}
}
