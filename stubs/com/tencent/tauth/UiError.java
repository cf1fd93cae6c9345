// Stand-in for the Tencent SDK (no registry serves it): see Tencent.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
