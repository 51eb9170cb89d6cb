/*
 * Checks that the cache keys an entry on its data id, data type and login name taken together. A
 * second insertOrReplace with the same three values replaces the content instead of adding a row,
 * and a lookup with another login name finds nothing.
 */
package com.miravo.database.helper;

import com.miravo.database.bean.CacheBean;

import org.junit.Test;

import cn.miravo.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CacheHelperTest extends AppTest {

    @Test
    public void storesAnEntryPerDataIdTypeAndLogin() {
        CacheBean bean = new CacheBean();
        bean.setDataId("101");
        bean.setDataType(3);
        bean.setLoginName("13800000001");
        bean.setContent("{\"name\":\"a\"}");
        CacheHelper.getInstance().insertOrReplace(bean);

        CacheBean again = new CacheBean();
        again.setDataId("101");
        again.setDataType(3);
        again.setLoginName("13800000001");
        again.setContent("{\"name\":\"b\"}");
        CacheHelper.getInstance().insertOrReplace(again);

        assertEquals("{\"name\":\"b\"}", CacheHelper.getInstance().select("101", 3, "13800000001").getContent());
        // count() reads the whole table through the application's DAO session, so a count of 1
        // proves the second insert replaced the first.
        assertEquals(1, cn.miravo.MiravoApplication.getDaoSession().getCacheBeanDao().count());
        assertNull(CacheHelper.getInstance().select("101", 3, "13800000002"));
    }
}
