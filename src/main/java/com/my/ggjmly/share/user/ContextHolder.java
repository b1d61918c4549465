/*
 * Base class whose public context field subclasses set in constructors.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

/**
 * 上下文持有基类，供业务子类继承使用。
 */
public class ContextHolder {
    public Context context;
}
