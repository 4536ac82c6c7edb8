/*
 * A single callback that receives a start time string and a current time as a long.
 */
package com.galtarel.jssq.module.view;

public interface TimeView {

    void showTime(String startTime, long currentTime);
}
