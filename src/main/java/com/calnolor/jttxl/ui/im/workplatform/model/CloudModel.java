/*
 * Wraps one name string that can be changed after construction; toString prints it as
 * CloudModel{Name='...'}.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

public class CloudModel {

    private String Name;

    @Override
    public String toString() {
        return "CloudModel{" +
                "Name='" + Name + '\'' +
                '}';
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public CloudModel(String name) {
        Name = name;
    }
}
