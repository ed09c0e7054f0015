/*
 * Holds a task group's request id, task id, creator's number, name, members, type, destination
 * type and first-active flag, with plain accessors and no checks.
 */
package com.calnolor.jttxl.netty.bean;

public class TaskGroup {
    private String requestId;
    /**
     * A boxed Long, so it can be null; unboxing an unset value into a long throws
     * NullPointerException.
     */
    private Long taskId;
    private String createUserTel;//发起人号码
    private String taskName;
    /**
     * Members are one string, not a collection; splitting it is up to callers.
     */
    private String taskMembers;
    /**
     * Both int codes default to 0 and firstActive to false until set.
     */
    private int type;
    private int destinationType;
    private boolean firstActive;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getCreateUserTel() {
        return createUserTel;
    }

    public void setCreateUserTel(String createUserTel) {
        this.createUserTel = createUserTel;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskMembers() {
        return taskMembers;
    }

    public void setTaskMembers(String taskMembers) {
        this.taskMembers = taskMembers;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(int destinationType) {
        this.destinationType = destinationType;
    }

    public boolean isFirstActive() {
        return firstActive;
    }

    public void setFirstActive(boolean firstActive) {
        this.firstActive = firstActive;
    }
}
