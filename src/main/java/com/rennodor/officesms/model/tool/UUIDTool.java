/*
 * Returns a random UUID as 32 hex characters, with its four hyphens removed.
 */
package com.rennodor.officesms.model.tool;

import java.util.UUID;

public class UUIDTool {

	public static String genUUID(){
		UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        return str.replace("-", "");
	}
}
