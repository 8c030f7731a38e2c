/*
 * Abstract task callback whose boolean-int-String callback is left empty for subclasses.
 */
package com.gensee.taskret;

public abstract class AbsTaskRet implements OnTaskRet {
	
	public void onTaskRet(boolean arg0, int arg1, String arg2) {
		
	}

	public abstract void onTaskRet(Object obj, String msg);
	
}
