/*
 * Guards that throw ValidateEmptyException with the caller's message, so a sequence of checks
 * stops at the first failure.
 */
package com.calnolor.jttxl.managecompany.utils;

import com.rennodor.utils.StringUtils;

public class ValidateUtils {

    public static void requireNotEmpty(String target, String message) throws ValidateEmptyException {
        // A null, empty or whitespace-only target fails; for example "  " trims to empty.
        if (StringUtils.isEmpty(target) || StringUtils.isEmpty(target.trim())) {
            throw new ValidateEmptyException(message);
        }
    }

    public static void requireTrue(boolean b, String message) throws ValidateEmptyException {
        if (!b) {
            throw new ValidateEmptyException(message);
        }
    }

    public static void requireNonNull(Object target, String message) throws ValidateEmptyException {
        if (target == null) {
            throw new ValidateEmptyException(message);
        }
    }
}
