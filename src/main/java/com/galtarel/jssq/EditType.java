/*
 * Plain enum of six constants used as tags, with no data or behaviour.
 */
package com.galtarel.jssq;

public enum EditType {
    USERNAME, DESCRIPTION, FANKUI, SEX, BORTH, LOCATION
}
