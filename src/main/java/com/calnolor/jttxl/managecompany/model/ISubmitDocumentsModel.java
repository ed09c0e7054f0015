/*
 * Declares submitting one File; SubmitDocumentsModel uploads it and ignores null.
 */
package com.calnolor.jttxl.managecompany.model;

import java.io.File;

public interface ISubmitDocumentsModel {

    void submitDocument(File bitmap);

}
