// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn. The camera is
// in-process, so there is no protocol traffic to log: the log settings are taken and change nothing.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchLogLevel;

public class ICatchWificamLog {
    private static final ICatchWificamLog INSTANCE = new ICatchWificamLog();

    public static ICatchWificamLog getInstance() {
        return INSTANCE;
    }

    public void setFileLogPath(String path) {
    }

    public void setSystemLogOutput(boolean on) {
    }

    public void setFileLogOutput(boolean on) {
    }

    public void setRtpLog(boolean on) {
    }

    public void setPtpLog(boolean on) {
    }

    public void setRtpLogLevel(ICatchLogLevel level) {
    }

    public void setPtpLogLevel(ICatchLogLevel level) {
    }
}
