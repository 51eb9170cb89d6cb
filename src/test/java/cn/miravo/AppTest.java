package cn.miravo;

import com.miravo.database.helper.CacheHelper;
import com.miravo.database.helper.PageCacheHelper;
import com.miravo.database.helper.UserHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubs.StubServer;

/**
 * Base of the app's tests: the stand-in server runs in the test JVM, and the database helpers,
 * singletons kept across tests, are built again on each test's fresh application and database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void freshHelpers() throws Exception {
        for (Class<?> helper : new Class<?>[]{CacheHelper.class, PageCacheHelper.class, UserHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
