/*
 * Keeps a static stack of activities in the order they are pushed. Callers can read the most
 * recently pushed one, finish a single activity while dropping it from the stack, or finish every
 * activity and empty the stack.
 */
package com.my.ggjmly;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
    private static volatile ActivityStackManager instance;
    /**
     * Static, so every manager object returned by getInstance shares this one stack. It is created
     * lazily on the first push.
     */
    private static volatile Stack<Activity> activityStack;

    private ActivityStackManager(){}

    public static ActivityStackManager getInstance() {
        if (instance==null) {
            synchronized (ActivityStackManager.class) {
                if (instance==null) {
                    return new ActivityStackManager();
                }
            }
        }
        return instance;
    }

    // 入栈
    public void pushActivity(Activity activity) {
        if (activityStack==null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    // 所有activity出栈finish
    public void finishAllActivities() {
        for(int i = 0;i < activityStack.size();i++){
            if (null != activityStack.get(i)){
                activityStack.get(i).finish();
            }
        }
        // Cleared only after the loop, so the index-based walk reaches every element before the
        // stack is emptied.
        activityStack.clear();
    }


    // 返回栈顶activity
    public Activity getTopActivity() {
        if (activityStack==null || activityStack.isEmpty()) {
            return null;
        }
        // The last element is the one pushed most recently, which is the top of the stack.
        return activityStack.lastElement();
    }

    // 移除并finish某activity
    public void removeActivity(Activity activity) {
        if (activity!=null && activityStack!=null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }
}
