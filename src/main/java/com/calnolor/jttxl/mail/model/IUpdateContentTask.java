/*
 * Callback that receives an EmailMessage through updateContent; implementers decide the handling.
 */
package com.calnolor.jttxl.mail.model;

import com.calnolor.jttxl.mail.bean.EmailMessage;

public interface IUpdateContentTask {

	void updateContent(EmailMessage emailMessage);

}
