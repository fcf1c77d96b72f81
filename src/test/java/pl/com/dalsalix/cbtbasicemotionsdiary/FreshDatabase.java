package pl.com.dalsalix.cbtbasicemotionsdiary;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

/**
 * Robolectric keeps static fields between tests in one JVM, so DatabaseHelper's singleton would
 * carry one test's database into the next: this rule drops it after each test.
 * Use as: {@code @Rule public FreshDatabase freshDatabase = new FreshDatabase();}
 */
public class FreshDatabase extends ExternalResource {
    @Override
    protected void after() {
        try {
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            DatabaseHelper helper = (DatabaseHelper) instance.get(null);
            if (helper != null) {
                helper.close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
