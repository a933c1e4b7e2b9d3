/*
 * Callback that receives a web service call's int response status and a result object.
 */
package com.dorvivia.onebilliondrop.app.handler;

public interface IWSCallHandler {

	public void responseStatus(int responseStatus, Object obj);
}
