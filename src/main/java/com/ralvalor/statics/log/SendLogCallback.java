/*
 * Reports the outcome of one upload run: success, or failure with a message.
 */
package com.ralvalor.statics.log;

public interface SendLogCallback {

    void onSendSuccess();
    void onSendFail(String message);

}
