/*
 * Callback that reports a download's outcome as an int status and a result object.
 */
package com.dorvivia.onebilliondrop.app.handler;

public interface IAppDataDownloader {

    public void downloaderStatus(int downloaderStatus, Object obj);
}
