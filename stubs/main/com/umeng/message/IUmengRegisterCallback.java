/*
 * Stand-in for the UMeng push SDK's registration callback (see UMConfigure).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
