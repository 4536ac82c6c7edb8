// Stand-in for jzxiang pickerview's Type (library not served): which columns the time picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    /** year, month, day, hour, minute */
    ALL,
    /** month, day, hour, minute; the year stays that of the current time */
    MONTH_DAY_HOUR_MIN
}
