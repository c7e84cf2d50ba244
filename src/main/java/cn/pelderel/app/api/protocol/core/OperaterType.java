/*
 * Maps the operation word of a message (read, notify, write, report) and its result word to enum
 * values, matching strings without regard to case.
 */
package cn.pelderel.app.api.protocol.core;

public enum OperaterType {
    READ("read"),
    NOTIFY("notify"),
    WRITE("write"),
    REPORT("report"),
    NULLTYPE("NULLTYPE"),;

    String sval;

    OperaterType(String strval) {
        this.sval = strval;
    }

    public String getStrVal() {
        return sval;
    }

    public boolean equals(CMDType cmd) {
        return (this.sval.equals(cmd.getStrVal()));
    }

    /**
     * Returns null when nothing matches, unlike Result.get.
     */
    public static OperaterType get(String str) {
        for (OperaterType c : OperaterType.values()) {
            if (c.getStrVal().equalsIgnoreCase(str)) {
                return c;
            }
        }
        return null;
    }

    public enum Result {
        OK("ok"),
        ERROR("error"),
        NOTEXIST("notexist"),
        NULLTYPE("null");
        String sval;

        Result(String strval) {
            this.sval = strval;
        }

        /**
         * Unknown or null input falls back to NULLTYPE, and the string "null" maps there too.
         */
        public static Result get(String strVal) {
            for (Result c : Result.values()) {
                if (c.sval.equalsIgnoreCase(strVal)) {
                    return c;
                }
            }
            return NULLTYPE;
        }
    }

}
