package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in: a marker annotation the code imports from the support library, which has none such. */
@Retention(RetentionPolicy.CLASS)
public @interface ad {
}
