package com.my.ggjmly.engine;

import android.content.Context;
import android.content.ContextWrapper;

import com.my.ggjmly.MyApplication;

import org.junit.Before;

import java.lang.reflect.Method;

/**
 * For the catalogues and the synthesizer, which take their context from
 * MyApplication.getInstance(): a MyApplication attached to this test's application.
 */
public abstract class EngineAppTestBase extends EngineTestBase {

    @Before
    public void attachMyApplication() throws Exception {
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(new MyApplication(), context());
    }
}
