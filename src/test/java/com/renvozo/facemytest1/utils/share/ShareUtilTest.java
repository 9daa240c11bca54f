package com.renvozo.facemytest1.utils.share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShareUtilTest {
    @Test
    public void countsAsciiAsOneWeiboUnitAndEveryOtherCharacterAsTwo() {
        assertEquals(3 + 3 * 2, ShareUtil.getTextLength("ok!你好。"));
    }
}
