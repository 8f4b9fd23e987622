/*
 * Gives subclasses logging helpers that tag each message or exception with the runtime class.
 */
package com.eltetor.core;

import com.eltetor.common.logger.LogUtil;

public class BaseObject {

	protected void logMsg(String msg){
		LogUtil.LogMsg(this.getClass(), msg);
	}

	protected void logErr(Exception ex){
		LogUtil.LogErr(this.getClass(), ex);
	}

}
