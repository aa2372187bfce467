package com.bradero.ghsdk;

class Platform {
    public static String getPlatform() {
        return "android";
    }

    /**
     * No advertising id provider is part of this build, so there is no id to give.
     */
    public static String getAdId() {
        return "";
    }
}
