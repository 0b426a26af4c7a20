/*
 * Groups Task2 objects into one composite task that can itself be scheduled or nested. Each
 * Project holds a start anchor and a finish anchor: running the project runs the start anchor,
 * whose completion releases the inner tasks, and the leaf tasks feed the finish anchor, whose
 * execution marks the project finished and notifies its listeners. Dependency links made on the
 * project are redirected to the anchors, so predecessors gate the start anchor and successors wait
 * behind the finish anchor. Inner completions are relayed through onTaskFinished to the project's
 * own task listeners, which lets an outer scheduler such as IgniterManager release the inner
 * graph.
 */
package com.lanrato.riversdk.state;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务集，支持嵌套
 */
public class Project extends Task2 implements ProjectExecuteListener{

    private static final String TAG = "Project";

    private static final String DEFAULT_NAME = "RiverProject";
    private AnchorTask startAnchor;
    private AnchorTask finishAnchor;
    private List<ProjectExecuteListener> listeners;

    public Project() {
        super(Project.DEFAULT_NAME);
        this.listeners = new ArrayList<>();
    }

    /**
     * Successors are attached to the finish anchor, so they become ready only once every leaf of
     * this project has completed.
     */
    @Override
    protected void addAfterTask(Task2 task) {
        finishAnchor.addAfterTask(task);
    }

    @Override
    protected void addPreTask(Task2 task) {
        startAnchor.addPreTask(task);
    }

    /**
     * Empty because run is overridden; the work lives in the inner tasks and the anchors.
     */
    @Override
    public void execute() {

    }

    @Override
    public ArrayList<Task2> getAfterTasks() {
        return finishAnchor.getAfterTasks();
    }

    @Override
    public ArrayList<Task2> getPreTasks() {
        return startAnchor.getPreTasks();
    }

    @Override
    public boolean hasNext() {
        return finishAnchor.hasNext();
    }

    @Override
    protected void recycle() {
        super.recycle();
        listeners.clear();
    }

    @Override
    protected void removeAfterTask(Task2 task) {
        finishAnchor.removeAfterTask(task);
    }

    @Override
    protected void removePreTask(Task2 task) {
        startAnchor.removePreTask(task);
    }

    /**
     * Bypasses Task2.run: only the start anchor runs here, and the project's own state is switched
     * by the anchor callbacks onExecuteStart and onExecuteFinished.
     */
    @Override
    public void run() {
        if(startAnchor != null){
            startAnchor.run();
        }
    }

    private void setStartAnchor(AnchorTask startTask){
        this.startAnchor = startTask;
    }

    @Override
    protected void addAfterTask(Task2... tasks){
        finishAnchor.addAfterTask(tasks);
    }

    private void setFinishAnchor(AnchorTask finishTask){
        this.finishAnchor = finishTask;
    }

    /**
     * 构建者模式，构建任务集
     */
    public static final class Builder{
        private Project project;
        private AnchorTask startAnchor;
        private AnchorTask finishAnchor;
        private Task2 lastTask;
        private boolean dependencySet;
        private TaskExecuteMonitor monitor;

        public Builder() {
            init();
        }

        /**
         * Links the previous task after the start anchor only when it received no dependency,
         * making it a root of the inner graph.
         */
        private void linkLastTask(){

            if(dependencySet){
                return;
            }
            if(lastTask != null){
                this.startAnchor.addAfterTask(lastTask);
            }
        }

        private void init(){
            this.project = new Project();
            this.startAnchor = new AnchorTask("StartTask", true, project);
            this.finishAnchor = new AnchorTask("FinishTask", false, project);
            project.setStartAnchor(startAnchor);
            project.setFinishAnchor(finishAnchor);
            this.monitor = new TaskExecuteMonitor();
            this.dependencySet = false;
            this.lastTask = null;
        }

        public Builder addTask(Task2 task){
            linkLastTask();
            // Every new task points at the finish anchor until a later task declares a dependency
            // on it, which removes that link.
            task.addAfterTask(finishAnchor);
            task.registerTaskExecuteListener(project);
            task.setMonitor(monitor);
            this.dependencySet = false;
            this.lastTask = task;
            return this;
        }

        /**
         * With no tasks added, the finish anchor itself becomes lastTask and is linked after the
         * start anchor, so an empty project still runs start then finish.
         */
        public Project build(){
            if(lastTask == null){
                lastTask = finishAnchor;
            }
            //link the last added task after the start anchor
            linkLastTask();
            Project project = this.project;
            // Resets the builder to a fresh project and anchors, so the same Builder can build
            // again without touching the returned project.
            init();
            return project;
        }

        /**
         * make the last added task depend on targetTask
         * @param targetTask
         */
        public Builder dependsOn(Task2 targetTask){
            if(lastTask != null){
                targetTask.addAfterTask(lastTask);
                // The dependency is no longer a leaf, so its link to the finish anchor is dropped
                // and the finish anchor waits only on leaves.
                targetTask.removeAfterTask(finishAnchor);
                this.dependencySet = true;
            }
            return this;
        }

        public Builder dependsOn(Task2... tasks){
            if(lastTask == null){
                return this;
            }
            if(tasks == null){
                return this;
            }
            if(tasks.length > 0){
                Task2 task = null;
                for(int i=0,len=tasks.length; i<len; i++){
                    task = tasks[i];
                    if(task != null){
                        task.addAfterTask(lastTask);
                        task.removeAfterTask(finishAnchor);
                        this.dependencySet = true;
                    }
                }
            }
            return this;
        }

        /**
         * make the last added task depend on targetProject
         * @param targetProject
         */
        public Builder dependsOn(Project targetProject){
            // Hanging the task on the other project's finish anchor makes it wait for that whole
            // project, not only its first task.
            if(lastTask != null && targetProject != null){
                targetProject.addAfterTask(lastTask);
                this.dependencySet = true;
            }
            return this;
        }

        public Builder registerProjectExecuteListener(ProjectExecuteListener listener){
            project.addListener(listener);
            return this;
        }

        public Builder setProjectName(String name){
            project.setTaskName(name);
            return this;
        }
    }

    /**
     * Marker task with no work of its own: its execute turns into the project's start or finish
     * callback, and its completion is reported to the project like any inner task.
     */
    private static final class AnchorTask extends Task2{
        private static final String TAG = "AnchorTask";

        private ProjectExecuteListener projectListener;
        private boolean isStart;


        public AnchorTask(String name, boolean isStart, ProjectExecuteListener listener) {
            super(name);
            this.isStart = isStart;
            this.projectListener = listener;
            registerTaskExecuteListener(listener);
        }

        @Override
        public void execute() {
            if(projectListener == null){
                return;
            }
            if(isStart){
                //执行项目开始回调
                projectListener.onExecuteStart();
            }else{
                //执行项目结束回调
                projectListener.onExecuteFinished();
            }
        }
    }

    @Override
    public void onExecuteFinished() {
        LogHelper.i(Project.TAG, getTaskName() +" onPorjectExecuteFinished");
        if(monitor != null){
            monitor.end(getTaskName());
        }
        switchState(State.FINISHED);
        if(!listeners.isEmpty()){
            for(ProjectExecuteListener listener : listeners){
                listener.onExecuteFinished();
            }
        }
        // notifyFinished reports the project itself as finished to its task listeners before
        // recycle clears the links and listeners.
        notifyFinished();
        recycle();
    }

    private void addListener(ProjectExecuteListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onExecuteStart() {
        LogHelper.i(Project.TAG, getTaskName() +" onPorjectExecuteStart");
        if(monitor != null){
            monitor.start(getTaskName());
        }
        // The project is RUNNING while inner tasks run; isFinished() becomes true only when the
        // finish anchor runs.
        switchState(State.RUNNING);
        if(!listeners.isEmpty()){
            for(ProjectExecuteListener listener : listeners){
                listener.onExecuteStart();
            }
        }
    }

    @Override
    public void onTaskFinished(Task2 task) {
        LogHelper.i(Project.TAG, getTaskName() +"-"+task.getTaskName()+ " onTaskFinished");
        if(!listeners.isEmpty()){
            for(ProjectExecuteListener listener : listeners){
                listener.onTaskFinished(task);
            }
        }

        // Forwarding to the project's own task listeners passes inner and anchor completions to
        // whatever schedules the project, so it can release their successors.
        if(!taskExecuteListeners.isEmpty()){
            for(TaskExecuteListener listener : taskExecuteListeners){
                listener.onTaskFinished(task);
            }
        }
    }
}
