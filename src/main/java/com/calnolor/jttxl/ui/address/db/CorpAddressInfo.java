/*
 * Mutable holder for one corporation's sync state: its id, the last fetch times for orgs and
 * members, the deletion and activation times, and total counts and id sums. AddressUpdateTask
 * reads the last times to build page requests, sets the deletion and activation times, and saves
 * the object through AddressCheckTask.
 */
package com.calnolor.jttxl.ui.address.db;

public class CorpAddressInfo {

    private long allOrgCount;
    private long allMemberCount;
    /**
     * The two id sums have getters but no setters in this class.
     */
    private long allMemberIdSum;
    private long allOrgIdSum;
    private String corpId;
    /**
     * Sent as memberLastTime in member page requests; while it is 0, AddressUpdateTask.getCorpId
     * returns the real corp id.
     */
    private long memberLastTime;
    private long orgLastTime;

    /**
     * Set by AddressUpdateTask from the update body's maximum deletion times once both deletions
     * have run.
     */
    private long orgDeleteTime;
    private long memberDeleteTime;

    private long activateTime;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public long getMemberLastTime() {
        return memberLastTime;
    }

    public void setMemberLastTime(long memberLastTime) {
        this.memberLastTime = memberLastTime;
    }

    public long getOrgLastTime() {
        return orgLastTime;
    }

    public void setOrgLastTime(long orgLastTime) {
        this.orgLastTime = orgLastTime;
    }

    public long getMemberDeleteTime() {
        return memberDeleteTime;
    }

    public void setMemberDeleteTime(long memberDeleteTime) {
        this.memberDeleteTime = memberDeleteTime;
    }

    public long getOrgDeleteTime() {
        return orgDeleteTime;
    }

    public void setOrgDeleteTime(long orgDeleteTime) {
        this.orgDeleteTime = orgDeleteTime;
    }

    public long getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(long activateTime) {
        this.activateTime = activateTime;
    }

    public long getAllMemberCount() {
        return allMemberCount;
    }

    public void setAllMemberCount(long allMemberCount) {
        this.allMemberCount = allMemberCount;
    }

    public long getAllMemberIdSum() {
        return allMemberIdSum;
    }

    public long getAllOrgCount() {
        return allOrgCount;
    }

    public void setAllOrgCount(long allOrgCount) {
        this.allOrgCount = allOrgCount;
    }

    public long getAllOrgIdSum() {
        return allOrgIdSum;
    }
}
