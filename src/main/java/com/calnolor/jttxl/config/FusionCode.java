package com.calnolor.jttxl.config;

/** Process-wide holder of the fusion (calling) settings; the work circle only makes sure it exists. */
public class FusionCode {

    /**
     * volatile stops another thread from seeing a partly built instance in the unsynchronised
     * first check.
     */
    private static volatile FusionCode instance;

    private FusionCode() {
    }

    public static FusionCode getInstance() {
        if (instance == null) {
            synchronized (FusionCode.class) {
                if (instance == null) {
                    instance = new FusionCode();
                }
            }
        }
        return instance;
    }
}
