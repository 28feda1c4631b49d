/*
 * Nests empty static classes that carry no data, so a receiver can tell them apart only by type,
 * plus two checked exceptions, LoginFailed and RequestException, that each wrap just a message
 * string.
 */
package com.ralmenix.communitystaff.util;

public class ALLEvents {
    public static class LoginSuccess {

    }

    public static class ConfigsDownloaded {

    }

    public static class ConfigsUploadSuccess {

    }

    public static class ConfigsUploadFail {

    }

    public static class VdoorBindingChecked {

    }

    public static class VdoorBindingChanged {

    }

    public static class Authenticated {
    }

    public static class LoginFailed extends Exception {
        public LoginFailed(String msg) {
            super(msg);
        }
    }

    public static class RequestException extends Exception {
        public RequestException(String msg) {
            super(msg);
        }
    }

    public static class ConfigsDownloading {
    }

    public static class ConfigsUploading {
    }
}
