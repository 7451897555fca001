/*
 * Keeps one shared list of live activities in push order, with index 0 as the bottom and the
 * newest entry last, and finishes groups of them by position or by class. Callers push each
 * activity and remove it with removeActivity. finishOthers and finishAbove call finish() but leave
 * the entries in the list, so those entries stay until removeActivity takes them out. finishAll
 * finishes everything and then empties the list itself.
 */
package com.lorvelia.mh.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    /**
     * Read outside the lock in getInstance, so it is volatile: a thread that sees it non-null also
     * sees a fully built object.
     */
    private static volatile ActivityStack instance;

    /**
     * Stack.add appends, so the first pushed activity is at index 0 (the bottom) and the latest is
     * at the end.
     */
    private Stack<Activity> activities;

    /**********************************************************************
     * 初        始        化
     **********************************************************************/

    public ActivityStack() {
        // A new object's field is always null here, so every instance starts with its own empty
        // stack; only the one from getInstance is shared.
        if (activities == null)
            activities = new Stack<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null)
            synchronized (ActivityStack.class) {
                if (instance == null)
                    instance = new ActivityStack();
            }

        return instance;
    }

    /**********************************************************************
     * 接        口        方        法
     **********************************************************************/

    /**
     * 压栈
     */
    public void pushActivity(Activity activity) {
        // Nulls are ignored, but nothing stops the same activity being pushed twice.
        if (activity != null && activities != null)
            activities.add(activity);
    }

    /**
     * 栈内是否含有某个activity
     */
    public boolean containsActivity(Class<?> actClass) {
        if (activities != null) {
            if (activities.empty())
                return false;
            else {
                for (Activity activity : activities) {
                    // Compares the exact runtime class, so a subclass of actClass does not match;
                    // e.g. stack [A, B] gives true for B.class and false for a parent class of B.
                    if (activity.getClass().equals(actClass))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * 结束栈底activity以外的其他activity
     */
    public void finishOthers() {
        if (activities != null) {
            if (activities.empty())
                return;
            else {
                // Starts at 1 so the bottom activity survives; entries are not removed, so the
                // size stays fixed during the loop.
                for (int i = 1; i < activities.size(); i++) {
                    // Skips null and already finishing entries, so a second call does not finish
                    // them again.
                    if (activities.get(i) != null && !activities.get(i).isFinishing()) {
                        Logger.debug("pkgName  -- " + activities.get(i).getPackageName() + "\n actName  --  "
                                + activities.get(i).getComponentName().getClassName());
                        activities.get(i).finish();
                    }
                }
            }
        }
    }

    /**
     * 根据实例移除一个指定的activity
     */
    public void removeActivity(Activity activity) {
        // Stack.remove drops only the first occurrence of a duplicated instance.
        if (activity != null && activities.contains(activity))
            activities.remove(activity);
    }

    /**
     * 根据类结束这个activity以上的所有activity
     */
    public void finishAbove(Class<?> actClass) {
        if (activities != null) {
            if (activities.empty())
                return;
            else {
                // The first match from the bottom is the anchor: [A, B, C, D] with B.class
                // finishes C and D and keeps A and B; if B is on top or absent, nothing is
                // finished.
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i).getClass().equals(actClass)) {
                        if (i == activities.size() - 1)
                            return;
                        else {
                            for (int j = i + 1; j < activities.size(); j++) {
                                Activity activity = activities.get(j);

                                if (activity != null && !activity.isFinishing())
                                    activity.finish();
                            }

                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 结束所有activity并清空栈
     */
    public void finishAll() {
        if (activities != null) {
            if (activities.empty())
                return;
            else {
                for (Activity activity : activities) {
                    if (activity != null && !activity.isFinishing()) {
                        Logger.debug("pkgName  -- " + activity.getPackageName() + "\n actName  --  "
                                + activity.getComponentName().getClassName());
                        activity.finish();
                    }
                }

                // Cleared after the loop, since removing inside the for-each would throw
                // ConcurrentModificationException.
                activities.clear();
            }
        }
    }
}
