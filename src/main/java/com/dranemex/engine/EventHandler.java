/*
 * Callback for named events; onHandle ignores them unless overridden.
 */
package com.dranemex.engine;

public class EventHandler {
	public void onHandle(String msg,Object sender){
		
	}
}
