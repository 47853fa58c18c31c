/* Stand-in for the injection library com.android.pc: the layout a screen shows, and the view it goes into. */
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface InjectLayer {
    int value();

    /** The id of the view the layout goes into; -1 is the screen's own content. */
    int parent() default -1;
}
