/*
 * Receives a file's decoded lines one at a time, then one call when that file ends.
 */
package com.ralvalor.statics.log;

public interface LogBeanWriteInterface {

    void writeByLine(String line);
    void onFileFinish();

}
