/*
 * Extends task completion events with callbacks for a project's start and its finish.
 */
package com.lanrato.riversdk.state;

public interface ProjectExecuteListener extends TaskExecuteListener{

    void onExecuteStart();

    void onExecuteFinished();

}
