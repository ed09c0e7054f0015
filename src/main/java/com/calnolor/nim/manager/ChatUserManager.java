/*
 * Resolves the logged-in user's id and looks up employees through companyDAO by phone, caching the
 * results in two static maps. The maps are static, so every instance shares them, and they stay
 * filled until reset clears them along with the cached user id.
 */
package com.calnolor.nim.manager;

import android.content.Context;
import android.text.TextUtils;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUserManager {

    private static Map<String, Employee> employeeCache = new HashMap<String, Employee>();
    private static Map<String, Employee> employeeIdCache = new HashMap<String, Employee>();

    /**
     * A cache hit returns without a database query. On a miss, the employee is fetched by phone,
     * and a null result is returned without caching anything.
     */
    public static Employee getEmployee(String empMobile) {
        Employee employee = employeeIdCache.get(empMobile);
        if (employee == null) {
            SystemManager systemManager = SystemManager.getInstance();
            employee = systemManager.dbFactory.companyDAO.findEmployeeByPhone(empMobile);
            if (employee != null) {
                employeeCache.put(empMobile, employee);
                employeeIdCache.put(employee.getEmpid(), employee);
            }
        }
        return employee;
    }


    /**
     * The result keeps the order of ids, and ids with no matching employee are skipped. Any
     * exception, including a null list, ends the loop and returns whatever was collected up to
     * that point.
     */
    public static List<Employee> getEmployees(List<String> ids) {
        List<Employee> employees = new ArrayList<Employee>();
        try {
            for (String owner : ids) {
                Employee employee = employeeIdCache.get(owner);
                if (employee != null) {
                    employees.add(employee);
                } else {
                    SystemManager systemManager = SystemManager.getInstance();
                    employee = systemManager.dbFactory.companyDAO.findEmployeeByPhone(owner);
                    if (employee != null) {
                        employees.add(employee);
                        employeeCache.put(employee.getEmpid(), employee);
                        employeeIdCache.put(owner, employee);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return employees;
    }

    String userId;

    Context context;

    public ChatUserManager(Context context) {
        this.context = context;
    }

    /**
     * The id is loaded once from companyDAO.getSystemPhone and copied into
     * IMSQLiteTemplate.currentUserMobile. A null or empty result is not kept, so the query repeats
     * on every call.
     */
    public final String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            this.userId = SystemManager.getInstance().dbFactory.companyDAO.getSystemPhone();
            IMSQLiteTemplate.currentUserMobile = userId;
        }
        return userId;
    }

    /**
     * Clears both shared caches as well as this instance's user id, so the next lookups hit the
     * database again.
     */
    public final void reset() {
        employeeIdCache.clear();
        employeeCache.clear();
        userId = null;
        IMSQLiteTemplate.currentUserMobile = null;
    }
}
