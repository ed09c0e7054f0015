/*
 * Holds vote participation data: a showDate int and a list of per-date VoterBean entries. Each
 * entry carries a date string, an isPrompt int and the join and notJoin string lists. Both classes
 * are plain getter/setter holders with no validation or copying.
 */
package com.rennodor.votelibrary.models;

import java.util.List;

public class VoteJoinPersonInfoModel {
    private int showDate;
    /**
     * Null until setVoter is called; nothing here creates an empty default list.
     */
    private List<VoterBean> voter;

    @Override
    public String toString() {
        return "VoteJoinPersonInfoModel{" +
                "showDate=" + showDate +
                ", voter=" + voter +
                '}';
    }

    public int getShowDate() {
        return showDate;
    }

    public void setShowDate(int showDate) {
        this.showDate = showDate;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this model directly.
     */
    public List<VoterBean> getVoter() {
        return voter;
    }

    public void setVoter(List<VoterBean> voter) {
        this.voter = voter;
    }

    /**
     * Static nested, so instances can be built without an enclosing VoteJoinPersonInfoModel.
     */
    public static class VoterBean {
        /**
         * Kept as a raw string; no date parsing or format check happens in this class.
         */
        private String date;
        private int isPrompt;
        private List<String> join;
        private List<String> notJoin;

        @Override
        public String toString() {
            return "VoterBean{" +
                    "date='" + date + '\'' +
                    ", join=" + join +
                    ", notJoin=" + notJoin +
                    '}';
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<String> getJoin() {
            return join;
        }

        public int getIsPrompt() {
            return isPrompt;
        }

        public void setIsPrompt(int isPrompt) {
            this.isPrompt = isPrompt;
        }
        /**
         * Stores the given reference without copying; a null argument leaves join null.
         */
        public void setJoin(List<String> join) {
            this.join = join;
        }

        public List<String> getNotJoin() {
            return notJoin;
        }

        public void setNotJoin(List<String> notJoin) {
            this.notJoin = notJoin;
        }

    }

}
