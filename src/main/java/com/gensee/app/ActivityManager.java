/*
 * Keeps a process-wide stack of live activities behind a lazily created, class-locked singleton.
 * Screens are pushed as they appear and removed by pop, which takes the top or deletes from the
 * middle. backTo and killProcess finish activities as they unwind the stack. release empties the
 * stack and nulls the singleton, so the next getIns builds a fresh one.
 */
package com.gensee.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 堆栈管理
 */
public class ActivityManager {
    public static ActivityManager activityManager;
    private Stack<Activity> activities = new Stack<Activity>();

    public void push(Activity activity) {
        activities.push(activity);
    }

    private Activity delete(Activity delete) {
        if(!activities.remove(delete)){
            return null;
        }
        return delete;
    }
    /**
     * Pops when the activity is on top, otherwise removes it from wherever it sits; returns null
     * for a null activity or one not on the stack.
     */
    public Activity pop(Activity activity){
        if(null == activity) return null;

        if(!activities.isEmpty() && activity == activities.peek()){
            return activities.pop();
        }

        return delete(activity);
    }

    /**
     * Finishes and pops every activity above the target, leaving the target on top, and returns
     * the last one popped. If the target is already on top it returns null; if it is absent, every
     * activity is finished and the stack ends empty.
     */
    public Activity backTo(Activity activity){
        if(null == activity || activities.isEmpty()) return null;

        Activity result = null;
        while (!activities.isEmpty() && !activity.equals(activities.peek())){
            result = activities.pop();
            if(null != result) {
                result.finish();
            }
        }

        return result;
    }

    public static ActivityManager getIns() {
        synchronized (ActivityManager.class) {
            if (activityManager == null) {
                activityManager = new ActivityManager();
            }
        }
        return activityManager;
    }

    public static void release(){
        activityManager.clear();
        activityManager = null;
    }

    /**
     * Finishes every activity from the top down until the stack is empty.
     */
    public void killProcess() {
        if (activities == null)
            return;
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (activity != null) {
                activity.finish();
            }
            delete(activity);
        }
    }


    /**
     * 清空栈
     */
    public void clear(){
        activities.clear();
    }
}
