package com.dradelix.app.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EscapeJsTest {

    @Test
    public void quotesBackslashesAndLineBreaksCannotEndTheLiteral() {
        assertEquals("a\\\"b\\\\\\\"); alert(1); //\\nc\\'\\u2028",
                ExtensionsKt.escapeJs("a\"b\\\"); alert(1); //\nc'\u2028"));
    }

}
