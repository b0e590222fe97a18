package com.amazon.sync.provider.ipc.api.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class acts as method/property signifier for access.
 */

@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
public @interface GuardedBy {
    /**
     * A way to annotate what a field/variable/parameter should be locked on.
     * @return string value of the object
     */
    String value();
}
