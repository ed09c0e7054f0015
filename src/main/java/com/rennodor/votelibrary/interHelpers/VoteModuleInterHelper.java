/*
 * Keeps one process-wide VoteModuleInter in a static field; getInter returns null until setInter
 * has been called.
 */
package com.rennodor.votelibrary.interHelpers;

import com.rennodor.votelibrary.inters.VoteModuleInter;

public class VoteModuleInterHelper {

    static VoteModuleInter inter;

    public static VoteModuleInter getInter() {
        return inter;
    }

    public static void setInter(VoteModuleInter inter) {
        VoteModuleInterHelper.inter = inter;
    }
}
