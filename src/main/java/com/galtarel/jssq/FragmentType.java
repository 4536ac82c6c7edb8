/*
 * Plain enum of nine constants used as tags, with no fields or methods.
 */
package com.galtarel.jssq;

public enum FragmentType {
    FABU, ALBUM, USERHOT, LIVEROOM, HUODONG, SHOUCANG, SEARCHHOT, PPT, ZHUANJI
}
