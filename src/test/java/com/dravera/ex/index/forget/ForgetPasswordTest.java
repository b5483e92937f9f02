package com.dravera.ex.index.forget;

import static org.junit.Assert.assertNotNull;

import com.dravera.ex.R;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;

import java.io.File;

public class ForgetPasswordTest extends ProgramTest {
    @Test
    public void smoke() {
        ForgetActivity a = Screens.launch(ForgetActivity.class);
        assertNotNull(Screens.view(a, R.id.tv_request));
        Screens.shot(a, new File("/tmp/s8/forget.png"));
    }
}
