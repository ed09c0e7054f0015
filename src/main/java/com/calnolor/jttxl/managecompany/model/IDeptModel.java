/*
 * Declares add, delete and update operations, each taking a SubDept; DeptModel implements them.
 */
package com.calnolor.jttxl.managecompany.model;

import com.calnolor.jttxl.managecompany.bean.SubDept;

public interface IDeptModel {

    void addDept(SubDept subDept);

    void deleteDept(SubDept subDept);

    void updateDept(SubDept subDept);
}
