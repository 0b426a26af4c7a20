/*
 * Named unit of work that PurchaseTaskPool runs one at a time. It carries the PurchaseAction whose
 * listener the pool wraps to detect completion, and a flag choosing worker or main thread.
 * Subclasses put the call to run in run(), and disposeTask matches tasks by name.
 */
package com.lanrato.riversdk.purchase4;

import com.lanrato.riversdk.core.purchase.PurchaseAction;

public abstract class PurchaseTask {
    private PurchaseAction action;
    private String name;
    /**
     * Defaults to true, so the two-argument constructor runs the task on a worker thread.
     */
    private boolean runOnWorkThread = true;

    public PurchaseTask(String name, PurchaseAction action) {
        this.name = name;
        this.action = action;
    }

    public PurchaseTask(String name, PurchaseAction action, boolean runOnWorkThrad) {
        this.name = name;
        this.action = action;
        this.runOnWorkThread = runOnWorkThrad;
    }

    public PurchaseAction getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public boolean runOnWorkThrad() {
        return runOnWorkThread;
    }

    public void setAction(PurchaseAction action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRunOnWorkThrad(boolean runOnWorkThrad) {
        this.runOnWorkThread = runOnWorkThrad;
    }

    public abstract void run();
}
