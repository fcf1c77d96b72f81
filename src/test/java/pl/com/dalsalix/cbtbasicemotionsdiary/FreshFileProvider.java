package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * FileProvider caches its roots in a static map, so it would keep the first test's storage folder
 * for the next test: this rule empties the cache after each test.
 * Use as: {@code @Rule public FreshFileProvider freshFileProvider = new FreshFileProvider();}
 */
public class FreshFileProvider extends ExternalResource {
    @Override
    protected void after() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
