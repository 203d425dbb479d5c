/*
 * Holds one process-wide stack of screen data objects, reached through getInstance, which creates
 * the instance on its first call. ActivityDispatcher pushes each screen's data just before
 * starting that screen, and readers take the top entry with peek or pop.
 */
package pl.milania.common.helpers;

import java.util.Stack;

import pl.milania.ui.views.BaseActivityData;

public class ActivityDataStack {
    private static ActivityDataStack mInstance = null;

    Stack<BaseActivityData> mStack = new Stack<BaseActivityData>();

    private ActivityDataStack() {
    }

    public static ActivityDataStack getInstance() {

        if (mInstance == null) {
            mInstance = new ActivityDataStack();
        }
        return mInstance;
    }

    public void push(BaseActivityData activityData) {
        mStack.push(activityData);
    }

    public BaseActivityData peek() {
        // Unlike pop, this throws EmptyStackException when the stack is empty.
        return mStack.peek();
    }

    public BaseActivityData pop() {
        // An empty stack gives null here instead of an exception.
        return (!empty()) ? mStack.pop() : null;
    }

    public boolean empty() {
        return mStack.isEmpty();
    }

    public int count() {
        return mStack.size();
    }
    
    public void clear() {
        while (!mStack.empty()) {
            mStack.pop();
        }
    }
}
