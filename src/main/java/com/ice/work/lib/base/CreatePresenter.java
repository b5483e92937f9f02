/*
 * Names the presenter class for a view; @Inherited lets subclasses of an annotated view reuse it.
 */
package com.ice.work.lib.base;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface CreatePresenter {
    /**
     * 指定presenter
     */
    Class<? extends BasePresenter> value();
}
