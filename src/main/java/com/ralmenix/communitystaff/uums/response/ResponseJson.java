/*
 * Base of the server responses: result, reason and code. ok() is true only when result is exactly
 * "000", so a missing result counts as failure.
 */
package com.ralmenix.communitystaff.uums.response;

public class ResponseJson {
    public static final String RESULT_OK = "000";

    private String result;
    private String reason;
    private String code;

    public boolean ok() {
        return RESULT_OK.equals(result);
    }

    public String getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric code, so callers
     * need a code in the response before calling this.
     */
    public int getCodeInt() {
        return Integer.parseInt(code);
    }

    @Override
    public String toString() {
        return "ResponseJson{" +
                "result='" + result + '\'' +
                ", reason='" + reason + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
