package com.bradero.ghsdk;

public class Types {
    /**
     * The engine passes the method as a number: 0 POST, 1 GET, 2 HEAD, anything else unknown.
     */
    public enum HttpMethod {
        kHttpPost,
        kHttpGet,
        kHttpHead,
        kHttpUnknown;

        public static HttpMethod fromInt(int value) {
            if (value >= 0 && value < kHttpUnknown.ordinal()) {
                return values()[value];
            }
            return kHttpUnknown;
        }
    }
}
